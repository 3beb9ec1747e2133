/*
 * Runs on each timer tick on the dispatch thread, advancing the animation one frame. A pause or
 * the last frame stops the timer. Only the last frame notifies, so a paused play keeps waiting
 * until resume wakes it.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Timer;

class TimerTick implements ActionListener {
    final AnimationListener task;

    TimerTick(AnimationListener task) {
        this.task = task;
    }

    public void actionPerformed(final ActionEvent e) {
        if (this.task.paused) {
            ((Timer)e.getSource()).stop();
        } else {
            this.task.running = this.task.advance();
            if (!this.task.running) {
                ((Timer)e.getSource()).stop();
                synchronized(this.task) {
                    this.task.notifyAll();
                }
            }
        }
    }
}

/*
 * Serves as the base for frame-stepping animations. On the event dispatch thread, play runs every
 * frame inline with a fixed sleep. On any other thread, it starts a Swing timer whose TimerTick
 * calls advance on the dispatch thread, then blocks in wait() until the ticks end, stop is called,
 * or a pause is resumed. The object's monitor guards the timer and flags and carries the
 * notifications between play, TimerTick, stop and resume.
 */
package ui.gui;

import java.awt.EventQueue;

import javax.swing.Timer;

// Timer-driven animation that advances one frame per tick.
abstract class AnimationListener implements Playable {
    private Timer timer;
    boolean running;
    private boolean stopped;
    boolean paused;

    final Animator animator;

    AnimationListener(Animator animator) {
        this.animator = animator;
        this.timer = null;
        this.stopped = false;
        this.paused = false;
    }

    abstract boolean advance();

    public void play() {
        // 800/50 is 16 ms between frames, the same interval the timer below uses.
        if (EventQueue.isDispatchThread()) {
            // Run all frames in place when called on the EDT.
            while (advance())
                try { Thread.sleep(800/50); } catch (InterruptedException e) {}
        } else {
            synchronized(this) {
                try {
                    if (this.stopped)
                        return;

                    this.running = true;
                    // A pause stops the timer without clearing running, so when resume wakes this
                    // wait, the loop builds a fresh timer and carries on.
                    do {
                        System.gc();
                        this.timer = new Timer(800/50, new TimerTick(this));
                        this.timer.start();
                        try {
                            wait();
                        } catch (InterruptedException e) {}
                    } while (running && !this.stopped);
                } finally {
                    // Clearing the timer and notifying here is what releases stop(), which waits
                    // until the timer field is null.
                    this.timer = null;
                    notifyAll();
                }
            }
        }
    }

    public void onStop() {}

    public void stop() {
        synchronized(this) {
            if (this.timer != null)
                this.timer.stop();
            this.stopped = true;
            this.paused = false;
            notifyAll();
            // If play never started a timer, this returns at once; otherwise it blocks until play
            // leaves its loop.
            while (this.timer != null) {
                try {
                    wait();
                } catch (InterruptedException e) {}
            }
        }
    }

    public void pause() {
        synchronized(this) {
            this.paused = true;
        }
    }

    public void resume() {
        synchronized(this) {
            this.paused = false;
            notifyAll();
        }
    }

    public AnimationListener next() {
        return null;
    }
}

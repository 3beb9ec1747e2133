/*
 * Slows execution by one step. It lengthens the animation duration when animation is recording,
 * and the per-step delay otherwise. A status message reports the new value in seconds, and other
 * actions are refreshed. updateEnabled caps both values at the slowest setting and allows the
 * delay to change only during a run.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/*package*/ class SlowerAction extends AbstractAction
implements PropertyChangeListener, Updatable {
    public SlowerAction(MainWindow v) {
        owner = v;
        putValue(NAME, "Slower");
        putValue(MNEMONIC_KEY, KeyEvent.VK_S);
        putValue(ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(KeyEvent.VK_CLOSE_BRACKET,UI.shortcutMask));
        putValue(SHORT_DESCRIPTION, "Run slower.");
        setEnabled(false);
        owner.updatables.add(this);
    }

    public void actionPerformed(ActionEvent ev) {
        // durations and pauses grow in steps of 200 ms
        if (owner.animator.isRecording()) {
            // A scale of 1400 becomes 1600; Math.max also lifts any value below 0 up to at least
            // 200.
            owner.animator.setScale(Math.max(200,
                                    owner.animator.getScale()+200));
            if (owner.running) {
                owner.statusBar.setMessage(String.format("Running with %3.1fs long animation ...",
                                        owner.animator.getScale()/1000.0));
            } else
                owner.statusBar.setMessage(String.format("Animation is %3.1fs.",
                        owner.animator.getScale()/1000.0));
        } else {
            // A delay of 0 becomes 200, reported as "0.2s". The floor of 0 only matters if the
            // delay was already below -200.
            owner.simulation.setDelay(Math.max(0,owner.simulation.getDelay() +
                    200));
            owner.statusBar.setMessage(String.format("Running with %3.1fs pause ...",
                    owner.simulation.getDelay()/1000.0));
        }
        // Lets every action recompute its state, including this one, which turns itself off once
        // the cap is reached.
        owner.updateActions();
    }

    public void updateEnabled() {
        // 5000 ms is the slowest setting
        setEnabled(owner.animator.isRecording() ?
                   owner.animator.getScale()<5000 :
                        owner.running &&
                        owner.simulation.getDelay()<5000);
    }

    public void update() {updateEnabled();}
    public void propertyChange(PropertyChangeEvent e) {updateEnabled();}

    final MainWindow owner;
}

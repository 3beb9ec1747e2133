/*
 * Switches instruction animation on or off by moving one timing value between the animator's scale
 * and the simulation's per-step delay. When animation is on, the delay is 0 and the scale holds
 * the duration. When it is off, the delay takes over the scale's value. The label, mnemonic and
 * tooltip follow the animator's recording flag. The action is enabled whenever a program is
 * loaded, and it is refreshed on memory changes and property changes instead of the update pass.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import unnamed.MemoryListener;

/*package*/ class ShowAnimationAction extends AbstractAction
implements MemoryListener, PropertyChangeListener {
    public ShowAnimationAction(MainWindow v) {
        owner = v;
        putValue(NAME, SHOW_LABEL);
        putValue(MNEMONIC_KEY, SHOW_KEY);
        putValue(ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(KeyEvent.VK_D,UI.shortcutMask));
        putValue(SHORT_DESCRIPTION, SHOW_TOOLTIP);
        setEnabled(false);
        owner.simulation.addListener(this);
    }

    public void actionPerformed(ActionEvent ev) {
        if (owner.animator.isRecording()) {
            // Turning animation off copies the animation duration into the step delay, so the run
            // keeps roughly the same pace as plain pauses.
            owner.animator.setRecording(false);
            owner.simulation.setDelay(owner.animator.getScale());
            if (owner.running) {
                owner.statusBar.setMessage(String.format("Running with %3.1fs duration.",
                        owner.simulation.getDelay()/1000.0));
            } else
                owner.statusBar.setMessage(
                    String.format("Animation disabled."));
        } else {
            // Turning animation on takes over the current step delay as the duration. For example,
            // a delay of 600 gives a 0.6s animation, while a delay of 0 becomes 1400 and shows
            // "1.4s".
            owner.animator.setScale(owner.simulation.getDelay());
            // delays below 200 ms fall back to a 1400 ms animation
            if (owner.animator.getScale() < 200)
                owner.animator.setScale(1400);
            owner.animator.setRecording(true);
            // The delay is zeroed because the animation now provides the pacing.
            owner.simulation.setDelay(0);
            if (owner.running) {
                owner.statusBar.setMessage(String.format("Running with %3.1fs long animation ...",
                        owner.animator.getScale()/1000.0));
            } else
                owner.statusBar.setMessage(String.format("Animation enabled with %3.1fs duration ...",
                        owner.animator.getScale()/1000.0));
        }
        // updateState flips this action's label. updateActions lets the other actions, such as
        // Pause and Slower, recompute their state for the new mode.
        updateState();
        owner.updateActions();
    }

    public void updateState() {
        // Depends only on whether a program is loaded, not on owner.running.
        setEnabled(owner.simulation.isLoaded());
        if (owner.animator.isRecording()) {
            putValue(NAME, HIDE_LABEL);
            putValue(MNEMONIC_KEY, HIDE_KEY);
            putValue(SHORT_DESCRIPTION, HIDE_TOOLTIP);
        } else {
            putValue(NAME, SHOW_LABEL);
            putValue(MNEMONIC_KEY, SHOW_KEY);
            putValue(SHORT_DESCRIPTION, SHOW_TOOLTIP);
        }
    }

    public void memoryChanged() {updateState();}
    public void propertyChange(PropertyChangeEvent e) {updateState();}

    final static String
        SHOW_LABEL = "Show Animation",
        HIDE_LABEL = "Hide Animation";

    final static int
        SHOW_KEY = KeyEvent.VK_A, HIDE_KEY = KeyEvent.VK_H;

    final static String
        SHOW_TOOLTIP = "Turn instruction animation on.",
        HIDE_TOOLTIP = "Turn instruction animation off.";

    final MainWindow owner;
}

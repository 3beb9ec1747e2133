/*
 * Toggles between pausing and resuming the instruction animation. Its label, mnemonic and tooltip
 * switch between the Pause and Resume sets. updateState derives both the enabled state and the
 * label from the animator and the running flag, and it is called after each click, on the window's
 * update pass, and on property changes.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/*package*/ class PauseAction extends AbstractAction
implements PropertyChangeListener, Updatable {
    public PauseAction(MainWindow v) {
        owner = v;
        putValue(NAME, PAUSE_LABEL);
        putValue(MNEMONIC_KEY, PAUSE_KEY);
        putValue(ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(KeyEvent.VK_P,UI.shortcutMask));
        putValue(SHORT_DESCRIPTION, PAUSE_TOOLTIP);
        setEnabled(false);
        owner.updatables.add(this);
    }

    public void actionPerformed(ActionEvent ev) {
        // A suspended animator is resumed; otherwise it is suspended. The resume message shows the
        // scale in seconds, so a scale of 1400 prints "1.4s".
        if (owner.animator.isSuspended()) {
            owner.animator.resume();
            owner.statusBar.setMessage(String.format("Running with %3.1fs long animation ...",
                owner.animator.getScale()/1000.0));
        } else {
            owner.animator.suspend();
            owner.statusBar.setMessage("Animation paused.");
        }
        // Refreshes the label straight away so the menu shows the opposite choice after the click.
        updateState();
    }

    public void updateState() {
        // Clicking only makes sense while a recording animation is running.
        setEnabled(owner.animator.isRecording() && owner.running);
        // Resume is offered only when the action is enabled and the animator is suspended; every
        // other case falls back to the Pause set.
        if (owner.animator.isRecording() && owner.running &&
            owner.animator.isSuspended()) {
            putValue(NAME, RESUME_LABEL);
            putValue(MNEMONIC_KEY, RESUME_KEY);
            putValue(SHORT_DESCRIPTION, RESUME_TOOLTIP);
        } else {
            putValue(NAME, PAUSE_LABEL);
            putValue(MNEMONIC_KEY, PAUSE_KEY);
            putValue(SHORT_DESCRIPTION, PAUSE_TOOLTIP);
        }
    }

    public void update() {updateState();}
    public void propertyChange(PropertyChangeEvent e) {updateState();}

    final static String
        PAUSE_LABEL = "Pause",
        RESUME_LABEL = "Resume";

    final static int
        PAUSE_KEY = KeyEvent.VK_P, RESUME_KEY = KeyEvent.VK_R;

    final static String
        PAUSE_TOOLTIP = "Pause instruction animation.",
        RESUME_TOOLTIP = "Resume instruction animation.";

    final MainWindow owner;
}

package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/*package*/ class PauseAction extends AbstractAction
implements PropertyChangeListener, RunStateListener {
    public PauseAction(MainWindow v) {
        owner = v;
        putValue(NAME, PAUSE_LABEL);
        putValue(MNEMONIC_KEY, PAUSE_KEY);
        putValue(ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(KeyEvent.VK_P,owner.env.shortcutMask));
        putValue(SHORT_DESCRIPTION, PAUSE_TOOLTIP);
        setEnabled(false);
        owner.runStateListeners.add((RunStateListener)this);
    }

    public void actionPerformed(ActionEvent ev) {
        if (owner.animator.isPaused()) {
            owner.animator.resume();
            owner.statusBar.showMessage(String.format("Running with %3.1fs long animation ...",
                owner.animator.getDuration()/1000.0));
        } else {
            owner.animator.pause();
            owner.statusBar.showMessage("Animation paused.");
        }
        updateState();
    }

    public void updateState() {
        setEnabled(owner.animator.isEnabled() && owner.running);
        if (owner.animator.isEnabled() && owner.running &&
            owner.animator.isPaused()) {
            putValue(NAME, RESUME_LABEL);
            putValue(MNEMONIC_KEY, RESUME_KEY);
            putValue(SHORT_DESCRIPTION, RESUME_TOOLTIP);
        } else {
            putValue(NAME, PAUSE_LABEL);
            putValue(MNEMONIC_KEY, PAUSE_KEY);
            putValue(SHORT_DESCRIPTION, PAUSE_TOOLTIP);
        }
    }

    public void runStateChanged() {updateState();}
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

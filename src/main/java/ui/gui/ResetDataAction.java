/*
 * Reset Data command. When the user confirms, it restores the data from the simulation's
 * checkpoints and reports this on the status bar. It listens both to the checkpoint list and to
 * the window's run-state changes, and both notices recompute the same condition.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import unnamed.ChangeListener;

/** Reset Data command. It's enabled whenever a checkpoint is present and nothing is running. */
class ResetDataAction extends AbstractAction implements ChangeListener, EnablementListener {
    final MainWindow window;

    public ResetDataAction (MainWindow window_) {
        super ();
        window = window_;
        putValue (Action.NAME, "Reset Data");
        putValue (Action.MNEMONIC_KEY, KeyEvent.VK_R);
        putValue (Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ( KeyEvent.VK_C, window.settings.shortcutMask));
        putValue (Action.SHORT_DESCRIPTION, "Restore all data regions from their most recent checkpoint.");
        window.listeners.add (this);

        // Starts disabled; the first checkpoint or state notice decides the real state.
        setEnabled (false);
        window.settings.simulation.checkpoints.addListener (this);
        window.listeners.add (this);
    }

    public void actionPerformed (ActionEvent e) {
        // Declining the confirmation leaves the data and the status bar untouched.
        if (window.confirmReset ()) {
            window.settings.simulation.checkpoints.restore ();
            window.statusBar.showMessage ("Data restored from most recent checkpoint.");
        }
    }

    /**
     * Both callbacks evaluate the same test, so enablement follows whichever event arrived last.
     */
    public void onStateChanged () {
        setEnabled (! window.running && window.settings.simulation.checkpoints.hasCheckpoint ());
    }
    
    public void onDataChanged () {
        setEnabled (! window.running && window.settings.simulation.checkpoints.hasCheckpoint ());
    }
}

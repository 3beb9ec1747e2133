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

import unnamed.MemoryListener;

/** Reset Data command. It's enabled whenever a checkpoint is present and nothing is running. */
class ResetDataAction extends AbstractAction implements MemoryListener, Updatable {
    final MainWindow window;

    public ResetDataAction (MainWindow window_) {
        super ();
        window = window_;
        putValue (Action.NAME, "Reset Data");
        putValue (Action.MNEMONIC_KEY, KeyEvent.VK_R);
        putValue (Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ( KeyEvent.VK_C, UI.shortcutMask));
        putValue (Action.SHORT_DESCRIPTION, "Restore all data regions from their most recent checkpoint.");
        window.updatables.add (this);

        // Starts disabled; the first checkpoint or state notice decides the real state.
        setEnabled (false);
        window.simulation.addListener (this);
        window.updatables.add (this);
    }

    public void actionPerformed (ActionEvent e) {
        // Declining the confirmation leaves the data and the status bar untouched.
        if (window.confirmReset ()) {
            window.simulation.restore ();
            window.statusBar.setMessage ("Data restored from most recent checkpoint.");
        }
    }

    /**
     * Both callbacks evaluate the same test, so enablement follows whichever event arrived last.
     */
    public void update () {
        setEnabled (! window.running && window.simulation.isLoaded ());
    }
    
    public void memoryChanged () {
        setEnabled (! window.running && window.simulation.isLoaded ());
    }
}

/*
 * Run command. Each activation creates and starts a new RunWorker for this action. It listens to
 * the checkpoint list and to the window's run-state changes, and both notices apply the same
 * enablement test.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import unnamed.ChangeListener;

/** Run command. Starts the CPU from the current PC on a worker. It is enabled whenever a checkpoint
 * is present and nothing is running. */
class RunAction extends AbstractAction implements ChangeListener, EnablementListener {
    final MainWindow window;

    public RunAction (MainWindow window_) {
        super ();
        window = window_;
        putValue (Action.NAME, "Run");
        putValue (Action.MNEMONIC_KEY, KeyEvent.VK_R);
        putValue (Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ( KeyEvent.VK_R, window.settings.shortcutMask));
        putValue (Action.SHORT_DESCRIPTION, "Start the CPU running from current PC.");

        // Disabled until the first notice, because no checkpoint can be assumed at construction.
        setEnabled (false);
        window.settings.simulation.checkpoints.addListener (this);
        window.listeners.add (this);
    }

    public void actionPerformed (ActionEvent e) {
        new RunWorker (this).start ();
    }

    /**
     * Running switches this off, so a second click cannot start another worker while one is
     * running.
     */
    public void onStateChanged () {
        setEnabled (! window.running && window.settings.simulation.checkpoints.hasCheckpoint ());
    }
    
    public void onDataChanged () {
        setEnabled (! window.running && window.settings.simulation.checkpoints.hasCheckpoint ());
    }
}

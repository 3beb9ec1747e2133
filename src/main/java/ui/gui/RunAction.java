/*
 * Run command. Each activation creates and starts a new RunWorker for the window. It listens to
 * the checkpoint list and to the window's run-state changes, and both notices apply the same
 * enablement test.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import unnamed.MemoryListener;

/** Run command. Starts the CPU from the current PC on a worker. It is enabled whenever a checkpoint
 * is present and nothing is running. */
class RunAction extends AbstractAction implements MemoryListener, Updatable {
    final MainWindow window;

    public RunAction (MainWindow window_) {
        super ();
        window = window_;
        putValue (Action.NAME, "Run");
        putValue (Action.MNEMONIC_KEY, KeyEvent.VK_R);
        putValue (Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ( KeyEvent.VK_R, UI.shortcutMask));
        putValue (Action.SHORT_DESCRIPTION, "Start the CPU running from current PC.");

        // Disabled until the first notice, because no checkpoint can be assumed at construction.
        setEnabled (false);
        window.simulation.addListener (this);
        window.updatables.add (this);
    }

    public void actionPerformed (ActionEvent e) {
        new RunWorker (window, false).start ();
    }

    /**
     * Running switches this off, so a second click cannot start another worker while one is
     * running.
     */
    public void update () {
        setEnabled (! window.running && window.simulation.isLoaded ());
    }
    
    public void memoryChanged () {
        setEnabled (! window.running && window.simulation.isLoaded ());
    }
}

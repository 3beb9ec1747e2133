/*
 * Steps one instruction on a new RunWorker when chosen from the menu or with the shortcut key with
 * S. It starts disabled and is enabled only while no run is in progress and a program is loaded.
 * The check is repeated both when the main window updates its updatables and when the simulation
 * reports a memory change.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import unnamed.MemoryListener;

/**
 * Executes a single instruction.
 */
class StepAction extends AbstractAction implements MemoryListener, Updatable {

    public StepAction(final MainWindow mainWindow) {
        this.owner = mainWindow;
        putValue(Action.NAME, "Step");
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_S);
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S,
                UI.shortcutMask));
        putValue(Action.SHORT_DESCRIPTION,
                "Execute one instruction and stop.");
        setEnabled(false);
        // Listening to the simulation lets a memory change recheck the enabled state without
        // waiting for a window update.
        mainWindow.simulation.addListener(this);
        mainWindow.updatables.add(this);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        new RunWorker(owner, false, true).start();
    }

    @Override
    public void update() {
        setEnabled(!owner.running
                && owner.simulation.isLoaded());
    }

    @Override
    public void memoryChanged() {
        setEnabled(!owner.running
                && owner.simulation.isLoaded());
    }

    final MainWindow owner;
}

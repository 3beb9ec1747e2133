/*
 * Menu action that checkpoints the simulation's data regions and confirms this in the status bar.
 * It starts disabled. It is re-enabled only when the window is not running and a program is
 * loaded, and it checks this both on the window's update pass and whenever the simulation reports
 * a memory change.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import unnamed.MemoryListener;

/*package*/ class CheckpointDataAction extends AbstractAction
implements MemoryListener, Updatable {
    public CheckpointDataAction(MainWindow v) {
        owner = v;
        putValue(NAME, "Checkpoint Data");
        putValue(MNEMONIC_KEY, KeyEvent.VK_C);
        putValue(ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(
                                KeyEvent.VK_C,
                                UI.shortcutMask |
                                     InputEvent.SHIFT_MASK));
        putValue(SHORT_DESCRIPTION,"Checkpoint data regions.");
        owner.updatables.add(this);
        // Disabled until the first update or memory change finds a program loaded.
        setEnabled(false);
        owner.simulation.addListener(this);
        owner.updatables.add(this);
    }

    public void actionPerformed(ActionEvent ev) {
        // Passes true to the simulation's checkpoint call, then reports success in the status bar
        // without checking any result.
        owner.simulation.checkpoint(true);
        owner.statusBar.setMessage("Checkpointed.");
    }

    public void update() {
        setEnabled(!owner.running && owner.simulation.isLoaded());
    }

    public void memoryChanged() {
        // Same rule as update, so both notification paths give the same enabled state.
        setEnabled(!owner.running && owner.simulation.isLoaded());
    }

    final MainWindow owner;
}

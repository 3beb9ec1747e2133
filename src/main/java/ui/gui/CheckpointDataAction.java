package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import unnamed.MemoryListener;

/*package*/ class CheckpointDataAction extends AbstractAction
implements MemoryListener, RunStateListener {
    public CheckpointDataAction(MainWindow v) {
        owner = v;
        putValue(NAME, "Checkpoint Data");
        putValue(MNEMONIC_KEY, KeyEvent.VK_C);
        putValue(ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(
                                KeyEvent.VK_C,
                                owner.env.shortcutMask |
                                     InputEvent.SHIFT_MASK));
        putValue(SHORT_DESCRIPTION,"Checkpoint data regions.");
        owner.runStateListeners.add((RunStateListener)this);
        setEnabled(false);
        owner.env.cpu.memory.addListener((MemoryListener)this);
        owner.runStateListeners.add((RunStateListener)this);
    }

    public void actionPerformed(ActionEvent ev) {
        owner.env.cpu.memory.checkpoint(true);
        owner.statusBar.showMessage("Checkpointed.");
    }

    public void runStateChanged() {
        setEnabled(!owner.running && owner.env.cpu.memory.isLoaded());
    }

    public void memoryChanged() {
        setEnabled(!owner.running && owner.env.cpu.memory.isLoaded());
    }

    final MainWindow owner;
}

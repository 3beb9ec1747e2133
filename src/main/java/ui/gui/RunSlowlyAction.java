package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import unnamed.MemoryListener;

/*package*/ class RunSlowlyAction extends AbstractAction
implements MemoryListener, RunStateListener {
    public RunSlowlyAction(MainWindow v) {
        owner = v;
        putValue(NAME, "Run Slowly");
        putValue(MNEMONIC_KEY, KeyEvent.VK_U);
        putValue(ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(KeyEvent.VK_R,
                                        owner.env.shortcutMask |
                                             InputEvent.SHIFT_MASK));
        putValue(SHORT_DESCRIPTION,
                 "Animate running the CPU from current PC.");
        setEnabled(false);
        owner.env.cpu.memory.addListener((MemoryListener)this);
        owner.runStateListeners.add((RunStateListener)this);
    }

    public void actionPerformed(ActionEvent ev) {
        new RunSlowlyThread(this).start();
    }

    public void runStateChanged() {
        setEnabled(!owner.running && owner.env.cpu.memory.isLoaded());
    }

    public void memoryChanged() {
        setEnabled(!owner.running && owner.env.cpu.memory.isLoaded());
    }

    final MainWindow owner;
}

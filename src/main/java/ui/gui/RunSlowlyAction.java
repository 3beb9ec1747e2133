/*
 * Menu action that starts an animated run of the CPU from the current program counter. It is
 * enabled only while the window is not running and a program is loaded, and it rechecks this on
 * both update passes and memory changes.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import unnamed.MemoryListener;

/*package*/ class RunSlowlyAction extends AbstractAction
implements MemoryListener, Updatable {
    public RunSlowlyAction(MainWindow v) {
        owner = v;
        putValue(NAME, "Run Slowly");
        putValue(MNEMONIC_KEY, KeyEvent.VK_U);
        putValue(ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(KeyEvent.VK_R,
                                        UI.shortcutMask |
                                             InputEvent.SHIFT_MASK));
        putValue(SHORT_DESCRIPTION,
                 "Animate running the CPU from current PC.");
        setEnabled(false);
        owner.simulation.addListener(this);
        owner.updatables.add(this);
    }

    public void actionPerformed(ActionEvent ev) {
        // Each click starts a new RunWorker with true passed as its second argument. The enabled
        // rule keeps clicks from starting a second worker while owner.running is set.
        new RunWorker(owner, true).start();
    }

    public void update() {
        // The same check runs in memoryChanged, so both notification paths agree.
        setEnabled(!owner.running && owner.simulation.isLoaded());
    }

    public void memoryChanged() {
        setEnabled(!owner.running && owner.simulation.isLoaded());
    }

    final MainWindow owner;
}

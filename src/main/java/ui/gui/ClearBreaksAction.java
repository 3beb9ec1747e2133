/*
 * Removes every breakpoint in the simulation and reports this in the status bar. The mnemonic is
 * L, while the accelerator is shortcut+Shift+B.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/*package*/ class ClearBreaksAction extends AbstractAction {
    public ClearBreaksAction(MainWindow v) {
        owner = v;
        putValue(NAME, "Clear Breaks");
        putValue(MNEMONIC_KEY, KeyEvent.VK_L);
        putValue(ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(
                                KeyEvent.VK_B,
                                UI.shortcutMask |
                                     InputEvent.SHIFT_MASK));
        putValue(SHORT_DESCRIPTION,"Clear all breakpoints.");
    }

    public void actionPerformed(ActionEvent ev) {
            // Only points of type BREAK are cleared; other watch types are left alone.
            owner.simulation.clearPoints(WatchType.BREAK);
            owner.statusBar.setMessage("All breakpoints cleared.");
    }

    final MainWindow owner;
}

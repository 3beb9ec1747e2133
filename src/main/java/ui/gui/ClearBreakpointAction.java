/*
 * Clears the breakpoint on the address currently selected in the main window, treating that
 * address as an instruction segment. It uses the platform shortcut key with C.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import unnamed.SegmentKind;

/*package*/ class ClearBreakpointAction extends AbstractAction {
    public ClearBreakpointAction(MainWindow v) {
        owner = v;
        putValue(NAME, "Clear Breakpoint");
        putValue(MNEMONIC_KEY, KeyEvent.VK_C);
        putValue(ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(
                            KeyEvent.VK_C,
                            UI.shortcutMask));
        putValue(SHORT_DESCRIPTION, "Clear breakpoint.");
    }

    public void actionPerformed(ActionEvent ev) {
        // selectedAddress returns -1 when nothing is selected; in that case the action does
        // nothing.
        int address = owner.selectedAddress();
        if (address != -1)
            owner.simulation.setPoint(WatchType.BREAK, SegmentKind.INSTRUCTIONS, address, false);
    }

    final MainWindow owner;
}

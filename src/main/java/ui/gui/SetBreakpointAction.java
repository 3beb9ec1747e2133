/*
 * On the shortcut key with B, sets a BREAK point in the instruction segment at the address
 * selected in the main window.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

import unnamed.SegmentKind;

/**
 * Sets a breakpoint.
 */
class SetBreakpointAction extends AbstractAction {

    public SetBreakpointAction(final MainWindow mainWindow) {
        this.owner = mainWindow;
        putValue(Action.NAME, "Set Breakpoint");
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_B);
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B,
                UI.shortcutMask));
        putValue(Action.SHORT_DESCRIPTION, "Set breakpoint.");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final int address = owner.selectedAddress();
        // When selectedAddress gives -1, the action does nothing.
        if (address != -1) {
            owner.simulation.setPoint(WatchType.BREAK, SegmentKind.INSTRUCTIONS, address, true);
        }
    }

    final MainWindow owner;
}

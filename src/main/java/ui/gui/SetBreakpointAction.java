package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Sets a breakpoint.
 */
class SetBreakpointAction extends AbstractAction {

    public SetBreakpointAction(final MainWindow mainWindow) {
        this.owner = mainWindow;
        putValue(Action.NAME, "Set Breakpoint");
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_B);
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_B,
                mainWindow.app.menuMask));
        putValue(Action.SHORT_DESCRIPTION, "Set breakpoint.");
    }

    @Override
    public void actionPerformed(final ActionEvent e) {

    }

    final MainWindow owner;
}

package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/*package*/ class ClearBreakpointAction extends AbstractAction {
    public ClearBreakpointAction(MainWindow v) {
        owner = v;
        putValue(NAME, "Clear Breakpoint");
        putValue(MNEMONIC_KEY, KeyEvent.VK_C);
        putValue(ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(
                            KeyEvent.VK_C,
                            owner.env.shortcutMask));
        putValue(SHORT_DESCRIPTION, "Clear breakpoint.");
    }

    public void actionPerformed(ActionEvent ev) {
    }

    final MainWindow owner;
}

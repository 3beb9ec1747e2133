/*
 * Menu action, bound to the platform shortcut key with H, that asks the main window to erase its
 * highlights.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/*package*/ class EraseHighlightsAction extends AbstractAction {
    public EraseHighlightsAction(MainWindow v) {
        owner = v;
        putValue(NAME, "Erase Highlights");
        putValue(MNEMONIC_KEY, KeyEvent.VK_H);
        putValue(ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(KeyEvent.VK_H,UI.shortcutMask));
        putValue(SHORT_DESCRIPTION, "Erase highlights.");
    }

    public void actionPerformed(ActionEvent ev) {
        // Passes true to eraseHighlights; the flag is handled inside MainWindow.
        owner.eraseHighlights(true);
    }

    final MainWindow owner;
}

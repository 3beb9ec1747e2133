/*
 * Action that makes all text one step larger through the view's text size setting, bound to the
 * shortcut mask plus the plus key.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

class IncreaseTextSizeAction extends AbstractAction implements Updatable {
    final MainWindow view;

    public IncreaseTextSizeAction(MainWindow v) {
        super();
        view = v;
        putValue(NAME, "Make Text Bigger");
        putValue(MNEMONIC_KEY, KeyEvent.VK_B);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_PLUS, UI.shortcutMask));
        putValue(SHORT_DESCRIPTION, "Increase font size of all text.");
        v.updatables.add(this);
        // Enabled at construction, unlike the row actions; update disables it while the view is
        // running.
        setEnabled(true);
    }
    
    @Override public void actionPerformed(ActionEvent event) {
        view.fontScale.adjust(1);
    }

    @Override public void update() {
        setEnabled(!view.running);
    }
}

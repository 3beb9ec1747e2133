/*
 * Menu action that shrinks all text by one step through the window's font scale. It is enabled
 * whenever the window is not running.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

/*package*/ class MakeTextSmallerAction extends AbstractAction
implements Updatable {
    public MakeTextSmallerAction(MainWindow v) {
        owner = v;
        putValue(NAME, "Make Text Smaller");
        putValue(MNEMONIC_KEY, KeyEvent.VK_S);
        putValue(ACCELERATOR_KEY,
                 KeyStroke.getKeyStroke(KeyEvent.VK_MINUS,UI.shortcutMask));
        putValue(SHORT_DESCRIPTION,
                 "Decrease font size of all text.");
        owner.updatables.add(this);
        setEnabled(true);
    }

    public void actionPerformed(ActionEvent ev) {
        // Each call lowers the scale by exactly one step; any lower bound is left to fontScale.
        owner.fontScale.adjust(-1);
    }

    /**
     * Re-evaluated on each update pass of the window.
     */
    public void update() {setEnabled(!owner.running);}

    final MainWindow owner;
}

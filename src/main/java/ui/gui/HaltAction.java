/*
 * Halt action bound to the shortcut mask plus period, enabled only while the view is running.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

class HaltAction extends AbstractAction implements Updatable {
    final MainWindow view;
    
    public HaltAction(MainWindow v) {
        super();
        view = v;
        putValue(NAME, "Halt");
        putValue(MNEMONIC_KEY, KeyEvent.VK_H);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_PERIOD, UI.shortcutMask));
        putValue(SHORT_DESCRIPTION, "Halt CPU execution.");
        // Disabled at construction; update enables it once the view reports that it is running.
        setEnabled(false);
        v.updatables.add(this);
    }
    
    @Override public void actionPerformed(ActionEvent event) {
        // Halts the CPU in the session first, then stops the view's runner.
        view.simulation.haltCpu();
        view.runner.stop();
    }

    @Override public void update() {
        setEnabled(view.running);
    }
}

/*
 * Goto action bound to the shortcut mask plus G, enabled whenever the view is not running and
 * recomputed on each update.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

class GotoAction extends AbstractAction implements Updatable {
    final MainWindow view;
    
    public GotoAction(MainWindow v) {
        super();
        view = v;
        putValue(NAME, "Goto");
        putValue(MNEMONIC_KEY, KeyEvent.VK_G);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_G, UI.shortcutMask));
        putValue(SHORT_DESCRIPTION, "Set PC to specified address.");
        // There is no setEnabled(false) here, so the action starts enabled, as AbstractAction does
        // by default.
        v.updatables.add(this);
    }
    
    @Override public void actionPerformed(ActionEvent event) {
        int address = view.selectedAddress();
        if (address != -1) {
            view.simulation.cpu.setProgramCounter(address);
            view.statusBar.setMessage(String.format("PC set to 0x%x.", address));
        }
        else view.statusBar.setMessage("No instruction selected for Goto.");
    }

    @Override public void update() {
        setEnabled(!view.running);
    }
}

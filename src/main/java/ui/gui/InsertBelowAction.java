/*
 * Inserts a row below the selection in the selected table panel, bound to the shortcut mask plus
 * Enter; adding Alt gives insert-above instead. Enabling works as in the other row actions: the
 * action is disabled while running or with no selected panel, and this is rechecked on updates and
 * cursor changes.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

class InsertBelowAction extends AbstractAction implements Updatable, CursorListener {
    final MainWindow view;
    
    public InsertBelowAction(MainWindow v) {
        super();
        view = v;
        putValue(NAME, "Insert Below");
        putValue(MNEMONIC_KEY, KeyEvent.VK_B);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, UI.shortcutMask));
        putValue(SHORT_DESCRIPTION, "Insert row below selected row.");
        setEnabled(false);
        v.cursorListeners.add(this);
        v.updatables.add(this);
    }
    
    @Override public void actionPerformed(ActionEvent event) {
        TablePanel panel = view.selectedPanel();
        if (panel != null) {
            // Edits are skipped without a message when the view is not editable.
            if (view.isEditable()) {
                boolean success = panel.table.insertRowBelow();
                if (success) view.statusBar.setMessage("Row inserted.");
                else     view.statusBar.setMessage("Unable to insert new row.");
            }
        }
        else view.statusBar.setMessage("No row selected for Insert Before.");
    }

    private void updateEnabled() {
        setEnabled(!view.running && view.selectedPanel() != null);
    }

    @Override public void update() { updateEnabled(); }
    /**
     * A row-cursor change enables the action on the running flag alone.
     */
    @Override public void onCursorChanged(boolean row) { if (row) setEnabled(!view.running);
                                                         else     updateEnabled(); }
}

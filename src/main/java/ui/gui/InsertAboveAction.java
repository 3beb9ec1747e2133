/*
 * Inserts a row above the selection in the view's selected table panel, bound to the shortcut mask
 * plus Alt plus Enter. Its enabled state follows the running flag and the selected panel through
 * update and cursor notifications, in the same way as the delete and insert-below actions.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

class InsertAboveAction extends AbstractAction implements Updatable, CursorListener {
    final MainWindow view;
    
    public InsertAboveAction(MainWindow v) {
        super();
        view = v;
        putValue(NAME, "Insert Above");
        putValue(MNEMONIC_KEY, KeyEvent.VK_B);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, UI.shortcutMask | KeyEvent.ALT_MASK));
        putValue(SHORT_DESCRIPTION, "Insert row above selected row.");
        setEnabled(false);
        v.cursorListeners.add(this);
        v.updatables.add(this);
    }
    
    @Override public void actionPerformed(ActionEvent event) {
        TablePanel panel = view.selectedPanel();
        if (panel != null) {
            // When the view is not editable, nothing happens and no message is shown; otherwise
            // the message reports whether the insert succeeded.
            if (view.isEditable()) {
                boolean success = panel.table.insertRowAbove();
                if (success) view.statusBar.setMessage("Row inserted.");
                else     view.statusBar.setMessage("Unable to insert new row.");
            }
        }
        else view.statusBar.setMessage("No row selected for Insert.");
    }

    private void updateEnabled() {
        setEnabled(!view.running && view.selectedPanel() != null);
    }

    @Override public void update() { updateEnabled(); }
    /**
     * Row-cursor changes consult only the running flag; other cursor changes also require a
     * selected panel.
     */
    @Override public void onCursorChanged(boolean row) { if (row) setEnabled(!view.running);
                                                         else     updateEnabled(); }
}

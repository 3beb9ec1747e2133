/*
 * Menu and keyboard action that deletes the selected row of the view's selected table panel. It
 * registers with the view as an Updatable and a CursorListener, so its enabled state is recomputed
 * from the running flag and the selected panel whenever either notifies it.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

class DeleteRowAction extends AbstractAction implements Updatable, CursorListener {
    final MainWindow view;
    
    public DeleteRowAction(MainWindow v) {
        super();
        view = v;
        putValue(NAME, "Delete");
        putValue(MNEMONIC_KEY, KeyEvent.VK_D);
        // ... Support different keyboards.
        if (UI.isMacOs) putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, KeyEvent.ALT_MASK));
        else putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, UI.shortcutMask));
        putValue(SHORT_DESCRIPTION, "Delete row.");
        // Starts disabled until an update or cursor change enables it.
        setEnabled(false);
        v.cursorListeners.add(this);
        v.updatables.add(this);
    }
    
    @Override public void actionPerformed(ActionEvent event) {
        TablePanel panel = view.selectedPanel();
        if (panel != null) {
            // When a panel is selected but the view is not editable, nothing happens and no
            // message is shown; messages appear only for a failed delete or a missing panel.
            if (view.isEditable()) {
                boolean success = panel.table.deleteSelectedRow();
                if (!success) view.statusBar.setMessage("Unable to delete row.");
            }
        }
        else view.statusBar.setMessage("No row selected for Delete.");
    }

    private void updateEnabled() {
        setEnabled(!view.running && view.selectedPanel() != null);
    }

    @Override public void update() { updateEnabled(); }
    /**
     * A row-cursor change enables the action whenever the view is not running, without checking
     * for a selected panel; other cursor changes recheck both conditions.
     */
    @Override public void onCursorChanged(boolean row) { if (row) setEnabled(!view.running);
                                                         else     updateEnabled(); }
}

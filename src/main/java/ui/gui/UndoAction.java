/*
 * An Undo action on the shortcut key with Z that undoes the main window's last change. It tracks
 * the undo manager: on each change its name becomes the manager's undo presentation name and it is
 * enabled, or it reverts to Undo and is disabled.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * UndoAction.
 */
class UndoAction extends AbstractAction implements UndoChangeListener {

    public UndoAction(final MainWindow mainWindow) {
        this.owner = mainWindow;
        putValue(Action.NAME, "Undo");
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_U);
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_Z,
                UI.shortcutMask));
        putValue(Action.SHORT_DESCRIPTION, "Undo last change.");
        // Takes its first state directly from the manager, since no change notice has arrived yet.
        setEnabled(mainWindow.undoManager.canUndo());
        mainWindow.undoManager.addListener(this);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        owner.undoManager.undo();
    }

    @Override
    public void onUndoChanged(final Object undoManager) {
        // Only the main window's manager is expected as the source; the assertion checks this when
        // assertions are enabled.
        assert undoManager == owner.undoManager;
        if (owner.undoManager.canUndo()) {
            putValue(Action.NAME, owner.undoManager.getUndoPresentationName());
            setEnabled(true);
        } else {
            putValue(Action.NAME, "Undo");
            setEnabled(false);
        }
        setEnabled(owner.undoManager.canUndo());
    }

    final MainWindow owner;
}

/*
 * Undoes an undo through the window's undo manager. It subscribes to that manager so that its
 * label and enablement are recomputed after every change. Its accelerator is the platform shortcut
 * plus Shift plus Z.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/** Redo command. Its name and enablement follow the undo manager's redo state. */
class RedoAction extends AbstractAction implements UndoChangeListener {
    final MainWindow window;

    public RedoAction (MainWindow window_) {
        super ();
        window = window_;
        putValue (Action.NAME, "Redo");
        putValue (Action.MNEMONIC_KEY, KeyEvent.VK_R);
        putValue (Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke ( KeyEvent.VK_Z, UI.shortcutMask | KeyEvent.SHIFT_MASK));
        putValue (Action.SHORT_DESCRIPTION, "Redo change.");

        // Set from the manager's state at construction, since no change notice may come before the
        // menu is first shown.
        setEnabled (window.undoManager.canRedo ());
        window.undoManager.addListener (this);
    }

    public void actionPerformed (ActionEvent e) {
        window.undoManager.redo ();
    }
    
    /**
     * While a redo is possible, the menu shows the manager's own presentation name; otherwise it
     * falls back to the plain "Redo" and greys out.
     */
    public void onUndoChanged (Object sender_) {
        assert sender_ == window.undoManager;
        if (window.undoManager.canRedo ()) {
            putValue (Action.NAME, window.undoManager.getRedoPresentationName ());

            setEnabled (true);
        } else {
            putValue (Action.NAME, "Redo");
            setEnabled (false);
        }
    }
}

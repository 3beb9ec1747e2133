/*
 * Exits the process with status 0 once the window agrees to quit. In exit mode the action is named
 * "Exit" with mnemonic X and has no accelerator; otherwise it is "Quit" with mnemonic Q and the
 * platform shortcut plus Q.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/** Quit command: exits the application once the window agrees to quit. */
class QuitAction extends AbstractAction {
    final MainWindow window;

    public QuitAction (MainWindow window_) {
        super ();
        window = window_;
        putValue (Action.NAME, UI.exitMode ? "Exit" : "Quit");
        putValue (Action.MNEMONIC_KEY, UI.exitMode ? KeyEvent.VK_X : KeyEvent.VK_Q);
        putValue (Action.SHORT_DESCRIPTION, (UI.exitMode ? "Exit" : "Quit") + " application.");
        if (! UI.exitMode) {
            putValue (Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_Q, UI.shortcutMask));
        }
    }

    /**
     * A false from quit, such as a refusal by the user, leaves the application running.
     */
    public void actionPerformed (ActionEvent e) {
        if (window.quit ()) {
            System.exit (0);
        }
    }
}

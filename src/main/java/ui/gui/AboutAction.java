/*
 * Keeps the window passed to the constructor and sets the action's name, mnemonic and tooltip
 * once. Each event goes straight to that window's showAbout.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;

/** Menu action that shows the About box. */
class AboutAction extends AbstractAction {
    final MainWindow window;

    public AboutAction (MainWindow window_) {
        super ();
        window = window_;
        putValue (Action.NAME, "About " + "Simple Machine");
        putValue (Action.MNEMONIC_KEY, KeyEvent.VK_A);
        putValue (Action.SHORT_DESCRIPTION, "About this application.");
    }

    public void actionPerformed (ActionEvent e) {
        window.showAbout ();
    }
}

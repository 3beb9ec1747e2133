/*
 * Open command. It first lets the window quit its current work, then shows a modal load dialog,
 * filtered to assembly and machine files, and opens the chosen path. It registers with the
 * window's listeners so that it is enabled only while nothing is running.
 */
package ui.gui;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/** Open command: asks for an assembly or machine-language file and opens it. */
class OpenAction extends AbstractAction implements Updatable {
    FileDialog dialog;
    final MainWindow window;

    public OpenAction (MainWindow window_) {
        super ();
        window = window_;
        putValue (Action.NAME, "Open...");
        putValue (Action.MNEMONIC_KEY, KeyEvent.VK_O);
        putValue (Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke (KeyEvent.VK_O, UI.shortcutMask));
        putValue (Action.SHORT_DESCRIPTION, "Open an assembly- or machine-lanuage file.");
        window.updatables.add (this);

        // FileDialog is modal by default, so setVisible in actionPerformed blocks until the user
        // picks or cancels.
        dialog = new FileDialog (window, "Open", FileDialog.LOAD);
        // In exit mode the dialog also starts with a file pattern; the filter below applies in
        // both modes.
        if (UI.exitMode) {
            dialog.setFile ("*.s; *.machine");
        }
        dialog.setFilenameFilter (new AssemblyFileFilter (this, window));
    }

    public void actionPerformed (ActionEvent e) {
        // If the window refuses to quit, the dialog is never shown.
        if (window.quit ()) {
            dialog.setVisible (true);
            // getFile is null when the dialog is cancelled, and then nothing is opened.
            if (dialog.getFile () != null) {
                String path = dialog.getDirectory () + dialog.getFile ();
                window.openFile (path);
            }
        }
    }

    public void update () {
        setEnabled (! window.running);
    }
}

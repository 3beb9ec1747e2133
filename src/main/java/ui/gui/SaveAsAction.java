/*
 * A Save As action on Shift plus the shortcut key with S. It asks for a path in a save dialog
 * filtered to .s and .machine names, writes the loaded program there, shows the file in the main
 * window and reports the outcome in the status bar. It registers with the main window's updatables
 * and is disabled while a run is in progress.
 */
package ui.gui;

import java.awt.FileDialog;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.KeyStroke;

/**
 * Saves the assembly code to a file chosen by the user.
 */
class SaveAsAction extends AbstractAction implements Updatable {

    public SaveAsAction(final MainWindow mainWindow) {
        this.owner = mainWindow;
        putValue(Action.NAME, "Save As...");
        putValue(Action.MNEMONIC_KEY, KeyEvent.VK_A);
        putValue(Action.ACCELERATOR_KEY, KeyStroke.getKeyStroke(
                KeyEvent.VK_S, UI.shortcutMask | InputEvent.SHIFT_MASK));
        putValue(Action.SHORT_DESCRIPTION, "Save assembly code to "
                + "specified file.");
        mainWindow.updatables.add(this);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        final FileDialog fileDialog = new FileDialog(owner, "Save As",
                FileDialog.SAVE);
        fileDialog.setFilenameFilter(new AsmFileFilter(this));
        fileDialog.setVisible(true);
        // getFile is null when the dialog is cancelled, and then nothing is saved.
        if (fileDialog.getFile() != null) {
            try {
                // If save throws FileNotFoundException, showFile and the success message are
                // skipped and the status bar reports the error instead.
                owner.simulation.program.save(
                        fileDialog.getDirectory().concat(fileDialog.getFile()));
                owner.showFile(fileDialog.getDirectory().concat(fileDialog.getFile()));
                owner.statusBar.setMessage("Saved to assembly file.");
            } catch (final FileNotFoundException e1) {
                owner.statusBar.setMessage("File not found.");
            }
        }

    }

    @Override
    public void update() {
        setEnabled(!owner.running);
    }

    final MainWindow owner;
}

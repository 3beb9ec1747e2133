/*
 * Save action bound to the shortcut mask plus S that writes the assembly document back to its
 * input file. It listens to the document's modified state and to view updates, and enables itself
 * only when the view is not running and the document can be saved and has changes.
 */
package ui.gui;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.FileNotFoundException;

import javax.swing.AbstractAction;
import javax.swing.KeyStroke;

import unnamed.ModifiedListener;

class SaveAction extends AbstractAction implements ModifiedListener, Updatable {
    final MainWindow view;
    
    public SaveAction(MainWindow v) {
        super();
        view = v;
        putValue(NAME, "Save");
        putValue(MNEMONIC_KEY, KeyEvent.VK_S);
        putValue(ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_S, UI.shortcutMask));
        putValue(SHORT_DESCRIPTION, "Save assembly code to input file.");
        setEnabled(false);
        view.simulation.program.addListener(this);
        v.updatables.add(this);
    }
    
    @Override public void actionPerformed(ActionEvent event) {
        try {
            // A FileNotFoundException becomes an AssertionError instead of a message, and the saved
            // message appears only after save returns.
            view.simulation.program.save(null);
        }
        // ... Theoretically cannot happen.
        catch (FileNotFoundException exception) {
            throw new AssertionError();
        }
        view.statusBar.setMessage("Saved to assembly file.");
    }
    
    @Override public void update() {
        setEnabled(!view.running && view.simulation.program.canSave() && view.simulation.program.isModified());
    }
    
    @Override public void onModifiedChanged() {
        setEnabled(!view.running && view.simulation.program.canSave() && view.simulation.program.isModified());
        // The macOS look and feel reads this root pane property to mark the window as having
        // unsaved changes.
        view.getRootPane().putClientProperty("Window.documentModified", view.simulation.program.isModified());
    }
}

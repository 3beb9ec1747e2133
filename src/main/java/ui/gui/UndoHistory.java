package ui.gui;

import java.util.Vector;

import javax.swing.event.UndoableEditEvent;
import javax.swing.undo.UndoManager;

/** The window's undo manager; tells its listeners after every added, undone or redone edit. */
@SuppressWarnings("serial")
class UndoHistory extends UndoManager {
    private final Vector<UndoChangeListener> listeners = new Vector<UndoChangeListener>();

    void addListener(UndoChangeListener listener) {
        listeners.add(listener);
    }

    @Override
    public synchronized void undoableEditHappened(UndoableEditEvent e) {
        super.undoableEditHappened(e);
        fireChanged();
    }

    @Override
    public synchronized void undo() {
        super.undo();
        fireChanged();
    }

    @Override
    public synchronized void redo() {
        super.redo();
        fireChanged();
    }

    @Override
    public synchronized void discardAllEdits() {
        super.discardAllEdits();
        fireChanged();
    }

    /** Drops the typing edits of the table's cell editor, which cannot be replayed once it closes. */
    synchronized void discardCellEdits(EditableTable table) {
        for (int i = edits.size() - 1; i >= 0; i--) {
            if (edits.get(i) instanceof CellEditUndoableEdit && ((CellEditUndoableEdit) edits.get(i)).table == table) {
                trimEdits(i, i);
            }
        }
        fireChanged();
    }

    private void fireChanged() {
        for (UndoChangeListener listener : listeners) {
            listener.onUndoChanged(this);
        }
    }
}

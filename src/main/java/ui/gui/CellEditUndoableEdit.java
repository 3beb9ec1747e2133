/*
 * Wraps a Swing undoable edit so that it is replayed in the table cell that was being edited when
 * the edit was made. The constructor records the table's editing row and column. The can-undo and
 * can-redo checks require both to be non-negative. Undo and redo first bring the table back to
 * editing that cell, then delegate. Every other call passes straight through to the wrapped edit.
 */
package ui.gui;

import javax.swing.undo.UndoableEdit;

class CellEditUndoableEdit implements UndoableEdit {
    UndoableEdit edit;
    int editingRow;
    int editingColumn;
    final EditableTable table;

    /**
     * The cell is read once here, so later moves of the editor never change which cell undo and
     * redo target.
     */
    CellEditUndoableEdit(EditableTable table, UndoableEdit edit) {
        this.table = table;
        this.edit = edit;

        // Track the current cell location.
        this.editingRow = table.getEditingRow();
        this.editingColumn = table.getEditingColumn();
    }

    /**
     * Edits merged through addEdit or replaceEdit end up inside the wrapped edit, so they are also
     * replayed in this recorded cell.
     */
    public boolean addEdit(final UndoableEdit edit) {
        return this.edit.addEdit(edit);
    }

    public boolean canRedo() {
        // A negative recorded index makes both checks false, so the edit is never offered for
        // replay.
        return (this.editingRow >= 0 &&
                this.editingColumn >= 0 &&
                this.edit.canRedo());
    }

    public boolean canUndo() {
        return (this.editingRow >= 0 &&
                this.editingColumn >= 0 &&
                this.edit.canUndo());
    }

    public void die() {
        this.edit.die();
    }

    public String getPresentationName() {
        return this.edit.getPresentationName();
    }

    public String getRedoPresentationName() {
        return this.edit.getRedoPresentationName();
    }

    public String getUndoPresentationName() {
        return this.edit.getUndoPresentationName();
    }

    public boolean isSignificant() {
        return this.edit.isSignificant();
    }

    public void redo() {
        // Restore the editing cell before redoing.
        boolean cellReady = true;
        // editCellAt is called only when the table is not already editing the recorded cell. If it
        // returns false, the redo is skipped silently and the wrapped edit keeps its state.
        if (!(this.editingRow == this.table.getEditingRow() &&
              this.editingColumn == this.table.getEditingColumn())) {
            cellReady = this.table.editCellAt(this.editingRow,
                                              this.editingColumn);
        }

        if (cellReady)
            this.edit.redo();
    }

    public boolean replaceEdit(final UndoableEdit edit) {
        return this.edit.replaceEdit(edit);
    }

    public void undo() {
        // Restore the editing cell before undoing.
        boolean cellReady = true;
        // Same rule as redo: a failed editCellAt skips the undo without any error.
        if (!(this.editingRow == this.table.getEditingRow() &&
              this.editingColumn == this.table.getEditingColumn())) {
            cellReady = this.table.editCellAt(this.editingRow,
                                              this.editingColumn);
        }

        if (cellReady)
            this.edit.undo();
    }
}

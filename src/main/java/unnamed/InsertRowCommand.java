/*
 * Undoable insertion of one table row. Redo inserts rowData at row, and undo deletes the segment
 * at that same index again. Only redo marks the editor modified.
 */
package unnamed;

class InsertRowCommand extends UndoableCommand
{
    public InsertRowCommand(DataTable owner, int row, ProgramLine rowData) {
        super(String.format("Insert Row %d", row), true);
        this.owner = owner;
        this.row = row;
        this.rowData = rowData;
    }
    
    @Override
    public void undo() {
        super.undo();
        owner.deleteSegment(row);
    }
    
    @Override
    public void redo() {
        super.redo();
        owner.insertSegment(row, rowData);
        owner.editor.setModified(true);
    }

    int row;
    ProgramLine rowData;
    final DataTable owner;
}

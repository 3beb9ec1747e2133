/*
 * Undoable deletion of one table row. Redo deletes the segment at row, and undo reinserts the
 * saved rowData at that same index. Only redo marks the editor modified.
 */
package unnamed;

class DeleteRowCommand extends UndoableCommand
{
    public DeleteRowCommand(DataTable owner, int row, ProgramLine rowData) {
        super(String.format("Delete Row %d", row), true);
        this.owner = owner;
        this.row = row;
        this.rowData = rowData;
    }
    
    @Override
    public void undo() {
        super.undo();
        owner.insertSegment(row, rowData);
    }
    
    @Override
    public void redo() {
        super.redo();
        owner.deleteSegment(row);
        owner.editor.setModified(true);
    }

    int row;
    ProgramLine rowData;
    final DataTable owner;
}

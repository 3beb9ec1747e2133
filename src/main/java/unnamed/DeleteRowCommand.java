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
        owner.insertRow(row, rowData);
    }
    
    @Override
    public void redo() {
        super.redo();
        owner.removeRow(row);
        owner.labelIndex.setModified(true);
    }

    int row;
    ProgramLine rowData;
    final DataTable owner;
}

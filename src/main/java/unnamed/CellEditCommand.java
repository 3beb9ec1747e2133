/*
 * Undoable edit of one cell (label, value or comment) in a row of the owner's segments. Both undo
 * and redo call applyValue. applyValue writes the stored value into the cell and keeps the cell's
 * previous contents in its place, so each call swaps the two states. Change events surround every
 * write.
 */
package unnamed;

class CellEditCommand extends UndoableCommand
{
    public CellEditCommand(DataTable owner, String caption, int row, int column, CellField field, Object value)
    {
        super(caption, true);
        this.owner = owner;
        this.field = field;
        this.row = row;
        this.column = column;
        this.value = value;
    }

    public CellEditCommand(DataTable owner, String caption, int row, int column, CellField field)
    {
        super(caption, true);
        this.owner = owner;
        this.field = field;
        this.row = row;
        this.column = column;
        this.value = currentValue();
    }

    private Object currentValue()
    {
        ProgramLine line = owner.segments.get(row);
        if (field == CellField.LABEL) {
            return line.getName();
        } else if (field == CellField.VALUE) {
            // VALUE is saved as a new object from createSegment at the line's address, filled by
            // copyFrom, rather than as the row's own line.
            ProgramLine copy = owner.createSegment(line.getAddress());
            copy.copyFrom(line);
            return copy;
        } else if (field == CellField.COMMENT) {
            return line.getComment();
        } else {
            throw new AssertionError(field);
        }
    }
    
    private void applyValue() {
        ProgramLine line = owner.segments.get(row);
        owner.notifyChange(new ChangeEvent(ChangeType.CHANGING, row, column));

        // The old contents are read before the write and kept in value afterwards. With label "a"
        // and stored "b", a call sets "b" and keeps "a", and the next call restores "a".
        Object oldValue = currentValue();
        if (field == CellField.LABEL) {
            line.setName((String) value);
        } else if (field == CellField.VALUE) {
            owner.addSegment((ProgramLine) value);
        } else if (field == CellField.COMMENT) {
            line.setComment((String) value);
        } else {
            throw new AssertionError(field);
        }
        value = oldValue;
        owner.notifyChange(new ChangeEvent(ChangeType.WRITE_BY_USER, row, column));
    }

    @Override
    public void undo() {
        super.undo();
        applyValue();
    }

    @Override
    public void redo() {
        super.redo();
        applyValue();
        // Only redo marks the editor modified; undo leaves that flag alone.
        owner.editor.setModified(true);
    }

    int row;
    int column;
    CellField field;
    Object value;
    final DataTable owner;
}

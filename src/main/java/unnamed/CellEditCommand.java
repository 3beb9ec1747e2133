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
        ProgramLine line = owner.rows.get(row);
        if (field == CellField.LABEL) {
            return line.getLabel();
        } else if (field == CellField.VALUE) {
            return line.getValue();
        } else if (field == CellField.COMMENT) {
            return line.getComment();
        } else {
            throw new AssertionError(field);
        }
    }
    
    private void applyValue() {
        ProgramLine line = owner.rows.get(row);
        owner.fireChange(new ChangeEvent(ChangeType.CHANGING, row, column));

        Object oldValue = currentValue();
        if (field == CellField.LABEL) {
            line.setLabel((String) value);
        } else if (field == CellField.VALUE) {
            line.setValue((Memory) value);
            line.refresh();
        } else if (field == CellField.COMMENT) {
            line.setComment((String) value);
        } else {
            throw new AssertionError(field);
        }
        value = oldValue;
        owner.fireChange(new ChangeEvent(ChangeType.WRITE_BY_USER, row, column));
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
        owner.labelIndex.setModified(true);
    }

    int row;
    int column;
    CellField field;
    Object value;
    final DataTable owner;
}

/*
 * Table model for a region of data lines, with five columns: address, value, data text, label and
 * comment; value, label and comment are editable. The value cell shows the line's bits in the
 * editor's byte order, wrapped in a DataValue. Each accepted edit first posts an undo command,
 * then changes the line and marks the editor modified. A value edit replaces the whole line, while
 * label and comment edits change it in place and report the cell.
 */
package unnamed;

public class DataRegion extends DataTable {
	public DataRegion(SegmentEditor editor) {
		super(editor, SegmentKind.DATA);
	}

	@Override
	ProgramLine createSegment(int address) { return DataLine.createLong(editor, address, 0, "", ""); }

	@Override
	void resizeSegment(ProgramLine segment, int length) { }

	@Override
	boolean acceptsValue(int column) { return column == 0 || column == 1 || column == 2; }

	@Override
	public int getMaxLength() { return 4; }

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0) return Integer.class;
		else if (columnIndex == 1) return DataValue.class;
		else if (columnIndex <= 4) return String.class;
		else throw new AssertionError();
	}

	@Override
	public int getColumnCount() { return 5; }

	@Override
	public String getColumnName(int column) {
		if (column == 0) return "Addr";
		else if (column == 1) return "Value";
		else if (column == 2) return "Data";
		else if (column == 3) return "Label";
		else if (column == 4) return "Comment";
		else throw new AssertionError();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		final ProgramLine line = segments.get(rowIndex);
		if (columnIndex == 0) return line.getAddress();
		else if (columnIndex == 1) return new DataValue(editor.convertByteOrder((int) line.getValue().getBits(), line.getByteLength()));
		else if (columnIndex == 2) return line.getAssembly();
		else if (columnIndex == 3) return line.getName();
		else if (columnIndex == 4) return line.getComment();
		else throw new AssertionError();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return columnIndex == 1 || columnIndex == 3 || columnIndex == 4;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
		final ProgramLine line = segments.get(rowIndex);
		if (columnIndex == 1) {
			final int v = ((Number) value).intValue();
			// Compared with the displayed value, so entering the same number posts no undo edit
			// and leaves the modified flag alone.
			if (v != ((Number) getValueAt(rowIndex, 1)).intValue()) {
				editor.addCommand(new CellEditCommand(this,
						String.format("Value Change at 0x%x", line.getAddress()), rowIndex, 1, CellField.VALUE));
				// The line is rebuilt from the entered value, keeping its address, byte length,
				// label and comment.
				addSegment(DataLine.fromRaw(editor, line.getAddress(), v, line.getByteLength(), line.getName(), line.getComment()));
				editor.setModified(true);
			}
		}
		else if (columnIndex == 3) {
			// Trimmed before comparing, so an edit that only adds surrounding spaces counts as no
			// change.
			final String label = value.toString().trim();
			if (!label.equals(line.getName())) {
				// refuses a label another line has
				new LabelCell(this, line.getAddress(), line.getName()).setValue(label);
				editor.addCommand(new CellEditCommand(this,
						String.format("Label Change at 0x%x", line.getAddress()), rowIndex, 3, CellField.LABEL));
				line.setName(label);
				editor.setModified(true);
				notifyChange(new ChangeEvent(ChangeType.WRITE_BY_USER, rowIndex, columnIndex));
			}
		}
		else if (columnIndex == 4) {
			final String comment = value.toString().trim();
			if (!comment.equals(line.getComment())) {
				editor.addCommand(new CellEditCommand(this,
						String.format("Comment Change at 0x%x", line.getAddress()), rowIndex, 4, CellField.COMMENT));
				line.setComment(comment);
				editor.setModified(true);
				notifyChange(new ChangeEvent(ChangeType.WRITE_BY_USER, rowIndex, columnIndex));
			}
		}
	}
}

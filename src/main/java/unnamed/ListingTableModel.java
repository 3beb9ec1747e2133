/*
 * Table model for the instruction segment of a listing: each row is an InstructionLine with
 * address, machine-code hex, label, assembly and comment columns. Label, assembly and comment
 * edits register a CellEditCommand with the editor and mark it modified. Resizing a line runs
 * rebuildRows, which erases the lines it walks over and decodes new ones in their place, carrying
 * over a label and comment. Each erased line is remembered by address and bits in
 * instructionsByKey. A later rebuild that yields the same bits at the same address gets that
 * line's label and comment back.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

public class ListingTableModel extends DataTable {
	/**
	 * Keyed by RowKey, which is address plus bits; entries are only ever added here.
	 */
	private Map<RowKey, InstructionLine> instructionsByKey;

	public ListingTableModel(SegmentEditor program) {
		super(program, SegmentKind.INSTRUCTIONS);
		this.instructionsByKey = new HashMap<RowKey, InstructionLine>();
	}

	@Override
	protected void replaceSegments(Vector<ProgramLine> erased, Vector<ProgramLine> fresh) {
		super.replaceSegments(erased, fresh);
		// erased may be null; only the erased lines are remembered, and fresh lines are left to
		// the superclass.
		if (erased != null) {
			for (ProgramLine deleting : erased)
				instructionsByKey.put(new RowKey(this, deleting), (InstructionLine) deleting);
		}
	}

	@Override
	ProgramLine createSegment(int address) { return InstructionLine.createEmpty(editor, address, "", ""); }

	@Override
	void resizeSegment(ProgramLine segment, int length) { rebuildRows(segment.getAddress() + segment.getByteLength(), segment.getAddress() + length); }

    /**
     * Alternates two phases until i meets last. While i is past last, existing lines starting at
     * last are queued for erasure and last advances by each one's length. While i is before last,
     * lines are decoded at i and i advances by each one's length. Example: i 0x14, last 0x10,
     * lines of 2 bytes at 0x10 and 4 bytes at 0x12: both are erased and last becomes 0x16, then a
     * 2-byte line decoded at 0x14 brings i to 0x16 and the walk ends.
     */
    void rebuildRows(int i, int last) {
        Vector<ProgramLine> fresh = new Vector<ProgramLine>();
        Vector<ProgramLine> erased = new Vector<ProgramLine>();
        String label = "";
        String comment = "";
        // Inclusive last address of this segment: first 0x100 and length 0x20 give 0x11f.
        final int end = (this.getFirstAddress() + this.getLength() - 1);
        while (i != last) {
            while (i > last && last <= end) {
                final InstructionLine target = (InstructionLine) this.segmentsByAddress.get(last);
                if (target == null) break;
                // Only the first non-empty label and comment among erased lines are kept, and
                // every new line is created with them.
                if (label.equals("")) label = target.getName();
                if (comment.equals("")) comment = target.getComment();
                erased.add(target);
                last += target.getByteLength();
            }
            // Stops once decoding would start beyond the segment.
            if (i > end) break;
            while (i < last) {
                InstructionLine line, source;
                line = InstructionLine.tryCreate(editor, i, label, comment);
                // Where no decoder matches, a default empty line still fills the address.
                if (line == null) line = InstructionLine.createEmpty(editor, i, label, comment);
                // A remembered line with the same address and bits overrides the carried label and
                // comment, but only with its non-empty values.
                if ((source = instructionsByKey.get(new RowKey(this, line))) != null) {
                    if (!source.getName().equals("")) {
                        line.setName(source.getName());
                    }
                    if (!source.getComment().equals("")) {
                        line.setComment(source.getComment());
                    }
                }
                i += line.getByteLength();
                fresh.add(line);
            }
        }
        replaceSegments(erased, fresh);
        // Event ranges count the net change from the end of segments. With 2 erased, 5 fresh and
        // 10 rows afterward, rows 7 to 9 are reported inserted. With 5 erased, 2 fresh and 10 rows
        // afterward, rows 10 to 12 are reported deleted. Equal counts send no row event.
        if (fresh.size() > erased.size())
            notifyChange(new ChangeEvent(ChangeType.ROWS_INSERTED,
                    segments.size() - (fresh.size() - erased.size()), segments.size() - 1));
        else if (fresh.size() < erased.size())
            notifyChange(new ChangeEvent(ChangeType.ROWS_DELETED,
                    segments.size(), segments.size() + (erased.size() - fresh.size() - 1)));
        notifyListeners();
    }

	@Override
	boolean acceptsValue(int column) { return column == 0 || column == 1 || column == 3; }

	@Override
	public int getMaxLength() { return 3; }

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		if (columnIndex == 0) return Integer.class;
		else if (columnIndex == 1) return String.class;
		else if (columnIndex == 2) return LabelCell.class;
		else if (columnIndex == 3) return CellValue.class;
		else if (columnIndex == 4) return String.class;
		else throw new AssertionError();
	}

	@Override
	public int getColumnCount() { return 5; }

	@Override
	public String getColumnName(int column) {
		if (column == 0) return "Addr";
		else if (column == 1) return "Mac";
		else if (column == 2) return "Label";
		else if (column == 3) return "Asm";
		else if (column == 4) return "Comment";
		else throw new AssertionError();
	}

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		final ProgramLine line = segments.get(rowIndex);
		if (line == null) return null;
		if (columnIndex == 0) return line.getAddress();
		else if (columnIndex == 1) return line.getDescription();
		else if (columnIndex == 2) return new LabelCell(this, line.getAddress(), line.getName());
		else if (columnIndex == 3) return new CellValue(this, line.getAddress(),line.getName(),line.getAssembly(),line.getComment());
		else if (columnIndex == 4) return line.getComment();
		else throw new AssertionError();
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		if (columnIndex == 0) return false;
		else if (columnIndex == 1) return false;
		else if (columnIndex == 2) return true;
		else if (columnIndex == 3) return true;
		else if (columnIndex == 4) return true;
		else throw new AssertionError();
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {
        // Edits aimed at a row beyond the current count are dropped.
        if (rowIndex >= getRowCount()) {
            return;
        }
		final ProgramLine line = this.segments.get(rowIndex); assert line != null;
		if (columnIndex == 2) {
			final String label = ((LabelCell)value).toString().trim();
            // Only a trimmed label that differs from the current one registers a command and sets
            // the modified flag.
            if (!label.equals(line.getName())) {
                editor.addCommand(new CellEditCommand(this,
                        String.format("Label Change at 0x%x\n", line.getAddress()),
                        rowIndex, 2, CellField.LABEL));
                editor.setModified(true);
                line.setName(label);
                notifyChange(new ChangeEvent(ChangeType.WRITE_BY_USER, rowIndex, columnIndex));
            }
		}
		else if (columnIndex == 3) {
			final CellValue it = (CellValue) value;
			// Unchanged text does nothing. Changed text is assembled at the line's address with
			// its current label and comment, and the command is registered afterward. Unlike the
			// label and comment branches, no change event is sent here.
			if (it.hasChanged()) {
                CellEditCommand command = new CellEditCommand(this,
                        String.format("Instruction Change at 0x%x\n", line.getAddress()),
                        rowIndex, 3, CellField.VALUE);
                editor.assemble(line.getAddress(), line.getName(), it.toString(), line.getComment());
                editor.addCommand(command);
                editor.setModified(true);
			}
		}
		else if (columnIndex == 4) {
			// Comment cells carry plain strings, compared after trimming as labels are.
			final String comment = ((String) value).trim();
			if (!comment.equals(line.getComment())) {
                editor.addCommand(new CellEditCommand(this,
                        String.format("Comment Change at 0x%x\n", line.getAddress()),
                        rowIndex, 4, CellField.COMMENT));
                line.setComment(comment);
                editor.setModified(true);
                notifyChange(new ChangeEvent(ChangeType.WRITE_BY_USER, rowIndex, columnIndex));
			}
		}
		else throw new AssertionError();
	}
}

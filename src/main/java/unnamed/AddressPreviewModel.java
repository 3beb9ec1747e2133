/*
 * Shows a one-row, three-column, read-only preview of the instruction at an address: the address,
 * its assembly text and its operand text. Each cell read decodes a new InstructionLine from the
 * SegmentEditor, so nothing is cached between reads.
 */
package unnamed;

public class AddressPreviewModel extends ObservableTableModel {
	SegmentEditor program;

	public AddressPreviewModel(SegmentEditor program) { this.program = program; }

	@Override
	public Class<?> getColumnClass(int columnIndex) { return String.class; }

	@Override
	public int getColumnCount() { return 3; }

	@Override
	public String getColumnName(int column) { return column == 0 ? "Address" : (column == 1 ? "Asm" : "Dsc"); }

	@Override
	public int getRowCount() { return 1; }

	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		// The row index doubles as the address, so the single row always previews address 0.
		if (columnIndex == 0) return rowIndex;
		if (columnIndex == 1) {
			if (rowIndex >= 0) {
				// Any exception yields an empty cell, including the one raised when tryCreate
				// returns null because no decoder matches.
				try { return InstructionLine.tryCreate(program, rowIndex, "", "").getAssembly(); }
				catch (Exception shouldNotHappen) { return ""; }
			}
			else {
				return InstructionLine.createEmpty(program,0,"","").getAssembly();
			}
		}
		else {
			if (rowIndex >= 0) {
				try { return InstructionLine.tryCreate(program, rowIndex, "", "").formatOperands(); }
				catch (Exception shouldNotHappen) { return ""; }
			}
			else {
				return InstructionLine.createEmpty(program,0,"","").getAssembly();
			}
		}
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) { return false; }

	@Override
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) { ; }
}

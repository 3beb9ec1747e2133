package ui.gui;

// A table cell to be faded out and updated.
class AnimatedCell {
    final EditableTable table;
    final int row;
    final int column;

    AnimatedCell(EditableTable table, int row, int column) {
        this.table = table;
        this.row = row;
        this.column = column;
    }
}

package ui.gui;

// The table and row a component showed when its state was recorded.
class SavedState {
    final EditableTable table;
    final int row;

    SavedState(Animator animator, EditableTable table, int row) {
        this.table = table;
        this.row = row;
    }
}

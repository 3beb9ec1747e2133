package ui.gui;

// The table and row a component showed when its state was recorded.
class SavedState {
    final EditableTable table;
    final int address;

    SavedState(Animator animator, EditableTable table, int address) {
        this.table = table;
        this.address = address;
    }
}

package ui.gui;

/** Told when rows are inserted into or deleted from a table. */
interface RowListener {
    void onRowsChanged();
}

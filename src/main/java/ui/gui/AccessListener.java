package ui.gui;

/** Told of each run of cells of one table row that was read, written or given the cursor. */
interface AccessListener {
    void onAccessEvent(AccessType access, int row, int column, int span);
}

package ui.gui;

/** Told when the selected or edited cell of a table moves. */
interface CursorListener {
    void onCursorChanged(boolean row);
}

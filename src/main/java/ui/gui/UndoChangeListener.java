package ui.gui;

/** Told when the undo history changes. */
interface UndoChangeListener {
    void onUndoChanged(Object sender);
}

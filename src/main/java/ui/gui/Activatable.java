package ui.gui;

/** Something whose highlights are erased when the window becomes busy or idle. */
interface Activatable {
    void setActive(boolean active);
}

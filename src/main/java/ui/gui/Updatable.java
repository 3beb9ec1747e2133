package ui.gui;

/** Refreshes itself from the window's state (enablement of actions). */
interface Updatable {
    void update();
}

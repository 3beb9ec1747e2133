package ui.gui;

/** Kinds of points set on addresses. */
enum WatchType {
    BREAK
}

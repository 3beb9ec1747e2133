package ui.gui;

/** The text size offset of the window, applied to the program area and the registers. */
class FontScale {
    final MainWindow window;
    int offset = 0;

    FontScale(MainWindow window) {
        this.window = window;
    }

    void adjust(int delta) {
        offset += delta;
        window.splitPanel.setFontSize(delta);
        window.registers.setScale(delta);
    }
}

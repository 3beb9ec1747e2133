/*
 * A panel for a scroll pane that always matches the viewport's width and keeps its own preferred
 * height. Its unit and block scroll increments come from the table, so scroll steps match the
 * table's rows and pages.
 */
package ui.gui;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;
import javax.swing.Scrollable;

/**
 * Panel that takes its scroll increments from a table.
 */
class ScrollablePanel extends JPanel implements Scrollable {

    ScrollablePanel(final MainWindow mainWindow, final EditableTable table) {
        this.owner = mainWindow;
        this.table = table;
    }

    @Override
    public Dimension getPreferredScrollableViewportSize() {
        return getPreferredSize();
    }

    @Override
    public int getScrollableBlockIncrement(final Rectangle visibleRect,
            final int orientation, final int direction) {
        return table.getScrollableBlockIncrement(visibleRect, orientation,
                direction);
    }

    @Override
    public boolean getScrollableTracksViewportHeight() {
        // False keeps the panel at its preferred height, so the viewport scrolls vertically when
        // the panel is taller.
        return false;
    }

    @Override
    public boolean getScrollableTracksViewportWidth() {
        // True makes the panel as wide as the viewport, so it never scrolls sideways.
        return true;
    }

    @Override
    public int getScrollableUnitIncrement(final Rectangle visibleRect,
            final int orientation, final int direction) {
        return table.getScrollableUnitIncrement(visibleRect, orientation,
                direction);
    }

    EditableTable table;
    final MainWindow owner;
}

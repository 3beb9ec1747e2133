package ui.gui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

/**
 * Repaints a table when it gains or loses the focus.
 */
class FocusRefresher extends FocusAdapter {

    FocusRefresher(final EditableTable table) {
        this.table = table;
    }

    @Override
    public void focusGained(final FocusEvent event) {
        table.repaint();
    }

    @Override
    public void focusLost(final FocusEvent event) {
        table.repaint();
    }

    final EditableTable table;
}

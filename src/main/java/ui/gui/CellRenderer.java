/*
 * Renders a table cell through the ColumnSpec of its view column. The spec supplies the component,
 * takes the cell value and, for non-fixed columns, gets the fade state recorded for that cell in
 * the table's cellStates map. Editable cells whose spec has a value source are also marked
 * highlighted. Each render passes the cell's selected flag to the table's cursor listeners.
 */
package ui.gui;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import unnamed.IndexChange;

/**
 * Renders each cell of a ColumnSpec object.
 */
@SuppressWarnings("serial")
public class CellRenderer extends DefaultTableCellRenderer {

    public CellRenderer(final EditableTable table) {
        this.table = table;
    }

    @Override
    public Component getTableCellRendererComponent(final JTable model,
            final Object modelValue, final boolean selected,
            final boolean hasFocus, final int row, final int viewCol) {

        final ColumnSpec columnSpec = table.columns.get(viewCol);
        final JComponent comp = columnSpec.getRendererComponent();
        columnSpec.setRenderValue(modelValue, selected);
        if (!((MemoryTableModel) table.getModel()).isFixedColumn(viewCol)) {
            // Locks the same map that EditableTable fills from model events, so the lookup sees a
            // consistent set of states.
            synchronized (table.cellStates) {
                final IndexChange cell = new IndexChange(row, viewCol);
                final HighlightFade state = table.cellStates.get(cell);
                // clearState runs before any state is applied, so a cell with no entry is not
                // drawn with state left over from an earlier call.
                columnSpec.clearState();
                if (state != null) {
                    columnSpec.applyState(state);
                }
            }
            if (table.isCellEditable(row, viewCol)
                    && columnSpec.getValueSource() != null) {
                columnSpec.setHighlighted(true);
            }
        }

        table.notifyCursorListeners(selected);
        return comp;
    }

    final EditableTable table;
}

package ui.gui;

import java.awt.Component;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;

import unnamed.IndexChange;
import unnamed.LabelException;

/**
 * Edits the cells of a column with the editor component of its ColumnSpec.
 */
@SuppressWarnings("serial")
public class ColumnCellEditor extends DefaultCellEditor {

    public ColumnCellEditor(final EditableTable table, final JTextField editor,
            final ColumnSpec columnSpec) {

        super(editor);

        this.column = columnSpec;
        this.table = table;
    }

    public ColumnCellEditor(final EditableTable table, final JCheckBox editor,
            final ColumnSpec columnSpec) {

        super(editor);
        this.column = columnSpec;
        this.table = table;
    }

    /**
     * Loads the model value into the column's editor component.
     *
     * @see DefaultCellEditor#getTableCellEditorComponent(javax.swing.JTable, java.lang.Object, boolean, int, int)
     */
    @Override
    public Component getTableCellEditorComponent(final JTable table,
            final Object modelValue, final boolean isSelected, final int row,
            final int col) {

        if (!((MemoryTableModel) this.table.getModel()).isFixedColumn(col)) {
            synchronized (this.table.cellStates) {
                final IndexChange cell = new IndexChange(row, col);

                final HighlightFade state = this.table.cellStates.get(cell);
                column.clearState();
                if (state != null) {
                    column.applyState(state);
                }
            }
        }
        final JComponent component = column.getEditorComponent();
        this.table.applyEditorBorder(component);
        this.table.notifyCursorListeners(true);
        column.loadValue(modelValue);
        return component;
    }

    /**
     * Returns the value of the column's editor component.
     *
     * @see DefaultCellEditor#getCellEditorValue()
     */
    @Override
    public Object getCellEditorValue() {
        return column.getValue();
    }

    /**
     * Validates the edited value. If it is invalid, the error is shown and
     * editing continues.
     *
     * @see DefaultCellEditor#stopCellEditing()
     */
    @Override
    public boolean stopCellEditing() {

        final String errorMsg = column.validate();
        if (errorMsg != null) {
            column.setErrored(true);
            table.listener.setMessage(errorMsg);
            return false;
        }
        column.setErrored(false);
        table.listener.setMessage("");

        try {
            return super.stopCellEditing();
        } catch (final LabelException e) {
            // The model refused the value; editing continues as for an invalid one.
            column.setErrored(true);
            table.listener.setMessage(e.getMessage());
            return false;
        }
    }

    /**
     * Clears the message and cancels editing.
     *
     * @see DefaultCellEditor#cancelCellEditing()
     */
    @Override
    public void cancelCellEditing() {
        table.listener.setMessage("");
        super.cancelCellEditing();
    }

    ColumnSpec column;
    final EditableTable table;
}

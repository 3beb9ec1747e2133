/*
 * A JTable over a MemoryTableModel in which each column is described by a ColumnSpec; the spec
 * sets width limits, supplies the renderer component and, for editable columns, the editor. Model
 * change events record a HighlightFade per cell in cellStates, which CellRenderer reads under the
 * same lock. The same events are regrouped into runs of adjacent cells for access listeners. Text
 * typed in cell editors is wrapped as a CellEditUndoableEdit and passed to the undo listeners. Row
 * insert and delete act on the selected cell, or on the cell being edited when nothing is
 * selected.
 */
package ui.gui;

import java.awt.Component;
import java.awt.Container;
import java.awt.FontMetrics;
import java.awt.Insets;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.TableModelEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import unnamed.ChangeEvent;
import unnamed.ChangeType;
import unnamed.IndexChange;

@SuppressWarnings("serial")
class EditableTable extends JTable implements UndoableEditListener, MemoryModelListener {

    /**
     * EditableTable constructor.
     *
     * @param model
     *            TableModel
     * @param listener
     *            Message display
     * @param columns
     *            TableColumnSpecs for each column
     */
    EditableTable(final MemoryTableModel model, final MessageDisplay listener,
            final List<ColumnSpec> columns) {
        super(model);

        // CellRenderer looks up the spec by view column index, so view order must stay equal to
        // model order.
        getTableHeader().setReorderingAllowed(false);
        this.listener = listener;
        this.columns = columns;
        cellStates = new HashMap<IndexChange, HighlightFade>();
        // Runs after columns is set because it reads one spec per model column; a list shorter
        // than the model's column count throws here.
        configureColumns();

        // Center header
        ((DefaultTableCellRenderer) getTableHeader().getDefaultRenderer())
                .setHorizontalAlignment(SwingConstants.CENTER);

        // Registers for model events, which drive onModelEvent and onCellsChanged.
        model.addListener(this);

        setColumnSelectionAllowed(true);

        addFocusListener(new FocusRefresher(this));
    }

    /**
     * Searches the component tree depth-first and returns true if the component equals any array
     * element or is nested in any Container among them; an empty array gives false.
     */
    static boolean containsComponent(final Component[] components,
            final Component component) {
        for (int i = 0; i < components.length; i++) {
            if (components[i].equals(component)) {
                return true;
            }
            if (components[i] instanceof Container
                    && containsComponent(
                            ((Container) components[i]).getComponents(), component)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Measures the header text in the font of the header renderer's component and adds 10 pixels
     * of padding. The column's own header renderer is used if it has one, else the table header's
     * default. Header values must be Strings because of the cast.
     */
    private int headerWidth(final int colIndex) {

        final String value = (String) columnModel.getColumn(colIndex).getHeaderValue();
        TableCellRenderer renderer = columnModel.getColumn(colIndex)
                .getHeaderRenderer();
        if (renderer == null) {
            renderer = getTableHeader().getDefaultRenderer();
        }
        final Component comp = renderer.getTableCellRendererComponent(this,
                value, false, false, 0, colIndex);
        final FontMetrics metrics = comp
                .getFontMetrics(comp.getFont());
        return metrics.stringWidth(value) + 10;
    }

    /**
     * Installs a CellRenderer on every column and fits widths to the spec or the header, whichever
     * is wider. Non-resizable specs have min and max pinned to that width. Editable specs get a
     * ColumnCellEditor: a JTextField editor also reports its document's undoable edits to this
     * table, and any other editor component is cast to JCheckBox.
     */
    private void configureColumns() {

        final TableModel model = getModel();
        final TableColumnModel columnModel = getColumnModel();
        for (int c = 0; c < model.getColumnCount(); ++c) {
            final JComponent modelComponent;
            final TableColumn column = columnModel.getColumn(c);
            final ColumnSpec columnSpec = columns.get(c);
            // Example: with a spec width of 40 and header text 50 pixels wide, headerWidth gives
            // 60, so the column prefers 60.
            column.setPreferredWidth(Math.max(
                    columnSpec.getPreferredWidth(), headerWidth(c)));
            if (!columnSpec.isResizable()) {
                column.setMinWidth(Math.max(
                        columnSpec.getPreferredWidth(),
                        headerWidth(c)));
                column.setMaxWidth(Math.max(
                        columnSpec.getPreferredWidth(),
                        headerWidth(c)));
            }
            column.setCellRenderer(new CellRenderer(this));

            if (columnSpec.isEditable()) {
                modelComponent = columnSpec.getEditorComponent();
                if (modelComponent instanceof JTextField) {
                    // Prepare for undo
                    final JTextField editor = (JTextField) modelComponent;
                    column.setCellEditor(new ColumnCellEditor(this, editor,
                            columnSpec));
                    editor.getDocument().addUndoableEditListener(this);
                } else {
                    // Checkbox
                    column.setCellEditor(new ColumnCellEditor(this,
                            (JCheckBox) modelComponent, columnSpec));
                }
            }
        }
    }

    /**
     * Reapplies the width rules after spec widths change. Min and max are set before the preferred
     * width so that the new preferred width is not clamped by the old limits.
     */
    private void resizeColumns() {
        final TableColumnModel columnModel = getColumnModel();
        for (int c = 0; c < getModel().getColumnCount(); ++c) {
            final TableColumn column = columnModel.getColumn(c);
            final ColumnSpec columnSpec = columns.get(c);
            if (!columnSpec.isResizable()) {
                column.setMinWidth(Math.max(
                        columnSpec.getPreferredWidth(),
                        headerWidth(c)));
                column.setMaxWidth(Math.max(
                        columnSpec.getPreferredWidth(),
                        headerWidth(c)));
            }
            column.setPreferredWidth(Math.max(
                    columnSpec.getPreferredWidth(), headerWidth(c)));
        }
    }

    /**
     * For each changed cell whose type is a highlight type, stores a HighlightFade marking whether
     * the cell begins or ends a run, judged by whether the model's previous or next cell is absent
     * from the event. A CURSOR_CLEAR replaces a state only when the cell has none or a CURSOR_SET
     * state, so it never erases a read or write highlight. Access events are fired afterwards,
     * outside the lock.
     */
    @Override
    public void onModelEvent(final ChangeEvent event) {

        final MemoryTableModel model = (MemoryTableModel) getModel();
        final List<IndexChange> cells = event.getChanges();

        synchronized (cellStates) {
            for (final IndexChange cell : cells) {
                final boolean first = !cells.contains(model.previousCell(cell));
                final boolean last = !cells.contains(model.nextCell(cell));
                final ChangeType type = event.getType();

                if (EventHighlighter.isHighlightType(type)) {
                    if (type != ChangeType.CURSOR_CLEAR
                            || cellStates.get(cell) == null
                            || cellStates.get(cell).type == ChangeType.CURSOR_SET) {
                        cellStates.put(cell, new HighlightFade(event.getType(),
                                first, last));
                    }
                }
            }
        }

        // Group contiguous cells of a row
        int consecutive = 0;
        // Runs follow list order. Example: cells (2,1),(2,2),(2,3),(4,0) count consecutive up to
        // 2; at (2,3) the next cell breaks the run, so it fires row 2, column 3-2=1, count 3. It
        // then fires row 4, column 0, count 1. Adjacent cells listed out of order start separate
        // runs.
        for (int i = 0; i < cells.size(); i++) {
            final IndexChange cell = cells.get(i);
            final IndexChange nextCell = i + 1 < cells.size() ? cells
                    .get(i + 1) : null;
            if (nextCell == null
                    || !(cell.row == nextCell.row && cell.column == nextCell.column - 1)) {
                fireCellEvent(event.getType(), cell.row, cell.column
                        - consecutive, consecutive + 1);
                consecutive = 0;
            } else {
                consecutive++;
            }
        }
    }

    public void addCellListener(final AccessListener listener) {
        cellRenderListeners.add(listener);
    }

    private void fireCellEvent(final ChangeType eventType, final int row,
            final int column, final int count) {
        for (final AccessListener listener : cellRenderListeners) {
            // Event types with no AccessType, such as CURSOR_CLEAR, reach no listener.
            if (AccessType.fromAccessKind(eventType) != null) {
                listener.onAccessEvent(AccessType.fromAccessKind(eventType), row,
                        column, count);
            }
        }
    }

    /**
     * A change made by the user cancels any open cell editor, discarding its pending text instead
     * of committing it over the new values.
     */
    @Override
    public void onCellsChanged(final boolean user, final List<IndexChange> cells) {
        if (user) {
            final TableCellEditor editor = getCellEditor();
            if (editor != null) {
                editor.cancelCellEditing();
            }
        }
    }

    /**
     * Removes every state when eraseAll is set, otherwise only the states whose fade isFinished.
     * Either way, each cell that had a state, kept or removed, is repainted. Keys are copied under
     * the lock and the update events are fired after it is released, so listeners run without
     * holding it.
     */
    public void clearCellStates(final boolean eraseAll) {

        final Vector<IndexChange> cells = new Vector<IndexChange>();
        final Vector<IndexChange> eraseCells = new Vector<IndexChange>();

        synchronized (cellStates) {
            for (final Map.Entry<IndexChange, HighlightFade> it : cellStates
                    .entrySet()) {
                cells.add(it.getKey());
                if (!eraseAll && it.getValue().isFinished()) {
                    eraseCells.add(it.getKey());
                }
            }

            if (eraseAll) {
                cellStates.clear();
            } else {
                for (final IndexChange cell : eraseCells) {
                    cellStates.remove(cell);
                }
            }
        }
        for (final IndexChange cell : cells) {
            ((AbstractTableModel) getModel()).fireTableCellUpdated(cell.row,
                    cell.column);
        }
    }

    /**
     * Changes every spec's width and the row height by the same delta, which may be negative. It
     * then refits the columns and fires a whole-table change so all rows are laid out again.
     */
    public void adjustRowHeight(final int hDelta) {
        for (final ColumnSpec columnSpec : columns) {
            columnSpec.adjustWidth(hDelta);
        }
        resizeColumns();
        setRowHeight(getRowHeight() + hDelta);

        tableChanged(new TableModelEvent(getModel()));
    }

    /**
     * Sets one spec's width by model column index and refits every column.
     */
    public void adjustColumnWidth(final int col, final int width) {
        columns.get(col).setWidth(width);
        resizeColumns();

        tableChanged(new TableModelEvent(getModel()));
        getColumnModel();
    }

    public ColumnSpec getColumnSpec(final int index) {
        return columns.get(index);
    }

    public void setHighlighter(final EventHighlighter highlighter) {
        for (final ColumnSpec columnSpec : columns) {
            columnSpec.setHighlighter(highlighter);
        }
    }

    /**
     * Inserts at the current row, pushing it down. Returns false when neither a selected nor an
     * edited cell exists, in which case both indexes are -1.
     */
    public boolean insertRowAbove() {

        int row = getSelectedRow();
        int col = getSelectedColumn();
        boolean success = false;

        if (row == -1) {
            // No selection, cell editor open, current row and column are those
            // being edited
            row = getEditingRow();
            col = getEditingColumn();
        }

        if (row >= 0 && col >= 0) {
            success = ((MemoryTableModel) getModel()).insertRow(row);
        }

        return success;
    }

    /**
     * Inserts after the current row, then selects the same column in row+1.
     */
    public boolean insertRowBelow() {

        int row = getSelectedRow();
        int col = getSelectedColumn();
        boolean success = false;

        if (row == -1) {
            // No selection, cell editor open, current row and column are those
            // being edited
            row = getEditingRow();
            col = getEditingColumn();
        }

        if (row >= 0 && col >= 0) {
            success = ((MemoryTableModel) getModel()).insertRow(row + 1);
            changeSelection(row + 1, col, false, false);
        }

        return success;
    }

    /**
     * Deletes the current row but never the only remaining one. The selection stays at the same
     * index, or moves up one if the deleted row was the last: deleting row 4 of 5 leaves 4 rows
     * and selects row 3.
     */
    public boolean deleteSelectedRow() {
        int row = getSelectedRow();
        int col = getSelectedColumn();
        boolean success = false;

        if (row == -1) {
            // No selection, cell editor open, current row and column are those
            // being edited
            row = getEditingRow();
            col = getEditingColumn();
        }

        if (row >= 0 && col >= 0) {
            final MemoryTableModel model = (MemoryTableModel) getModel();
            if (model.getRowCount() > 1) {
                success = model.removeRow(row);
                // Keep current cell visible if new end reached
                if (row == model.getRowCount()) {
                    row--;
                }
                changeSelection(row, col, false, false);
            }
        }
        return success;
    }

    /**
     * Rebuilds the editor's border from its current insets, which must exist, taking 2 pixels off
     * top and bottom for the cell's own border. Example: insets of 3 and 3 give 1 and 1, so two
     * 1-pixel lines are drawn with 1 pixel of padding. Insets of 1 and 1 give -1, so one line is
     * drawn with 0 padding top and bottom and 2 at the sides.
     */
    void applyEditorBorder(final JComponent component) {
        final Insets borderInsets = component.getBorder().getBorderInsets(
                component);
        final int top = borderInsets.top - 2;
        final int bottom = borderInsets.bottom - 2;

        if (top >= 0 && bottom >= 0) {
            /*
             * Border is either not visible, or overlaps the 2 pixel border of
             * the cell
             */
            component.setBorder(new CompoundBorder(new CompoundBorder(
                    new LineBorder(UI.borderColor, 1), new LineBorder(
                            UI.borderColor.brighter(), 1)), new EmptyBorder(
                    top, 1, bottom, 1)));
        } else {
            /*
             * Border is inside component. Indent component on top and bottom to
             * make room for 1 pixel border, and increase border width to make
             * up for the 2 pixels taken away by the cell.
             */
            component.setBorder(new CompoundBorder(new LineBorder(
                    UI.borderColor, 1), new EmptyBorder(top + 1, 2, bottom + 1,
                    2)));
        }
    }

    /**
     * The superclass updates the view first; only after rows are inserted or deleted are row
     * listeners told and the current selection applied again.
     */
    @Override
    public void tableChanged(final TableModelEvent event) {

        super.tableChanged(event);

        if (event.getType() == TableModelEvent.INSERT
                || event.getType() == TableModelEvent.DELETE) {
            notifyRowListeners();
            changeSelection(getSelectedRow(), getSelectedColumn(), false, false);
        }
    }

    public void addRowListener(final RowListener listener) {
        rowListeners.add(listener);
    }

    private void notifyRowListeners() {
        for (final RowListener listener : rowListeners) {
            listener.onRowsChanged();
        }
    }

    /**
     * Always stretches to the viewport's height, so a short table still fills the visible area.
     */
    @Override
    public boolean getScrollableTracksViewportHeight() {
        return true;
    }

    public void addCursorListener(final CursorListener listener) {
        cursorListeners.add(listener);
    }

    /**
     * Called by CellRenderer on every render with whether that cell is selected.
     */
    void notifyCursorListeners(final boolean set) {
        for (final CursorListener listener : cursorListeners) {
            listener.onCursorChanged(set);
        }
    }

    public void addUndoListener(final UndoableEditListener listener) {
        undoListeners.add(listener);
    }

    public void removeUndoListener(final UndoableEditListener listener) {
        undoListeners.remove(listener);
    }

    /** A key held with Ctrl, Alt or Meta is a shortcut and starts no editing. */
    @Override
    public boolean editCellAt(final int row, final int column, final EventObject event) {
        if (event instanceof KeyEvent && (((KeyEvent) event).getModifiersEx() & (InputEvent.CTRL_DOWN_MASK
                | InputEvent.ALT_DOWN_MASK | InputEvent.META_DOWN_MASK)) != 0) {
            return false;
        }
        return super.editCellAt(row, column, event);
    }

    /** The typing of an edit that has ended leaves the undo history. */
    @Override
    public void removeEditor() {
        // The editor is removed first; only listeners that are UndoHistory instances drop this
        // table's cell edits, and other listeners keep what they received.
        super.removeEditor();
        for (final UndoableEditListener listener : undoListeners) {
            if (listener instanceof UndoHistory) {
                ((UndoHistory) listener).discardCellEdits(this);
            }
        }
    }

    /**
     * Wraps each document edit from a cell editor together with this table and forwards it to
     * every undo listener under the original source; edits the wrapper reports as not undoable are
     * dropped.
     */
    @Override
    public void undoableEditHappened(final UndoableEditEvent editEvent) {

        final CellEditUndoableEdit undo = new CellEditUndoableEdit(this, editEvent.getEdit());
        if (undo.canUndo()) {
            for (final UndoableEditListener listener : undoListeners) {
                listener.undoableEditHappened(new UndoableEditEvent(editEvent
                        .getSource(), undo));
            }
        }
    }

    MessageDisplay listener;

    /**
     * Told by fireCellEvent about each run of adjacent accessed cells.
     */
    private ArrayList<AccessListener> cellRenderListeners = new ArrayList<AccessListener>();
    List<ColumnSpec> columns;
    /** State of cells that have been read from or written to. */
    Map<IndexChange, HighlightFade> cellStates;
    /**
     * Told after rows are inserted or deleted.
     */
    Vector<RowListener> rowListeners = new Vector<RowListener>();
    private Vector<CursorListener> cursorListeners = new Vector<CursorListener>();
    Vector<UndoableEditListener> undoListeners = new Vector<UndoableEditListener>();
}

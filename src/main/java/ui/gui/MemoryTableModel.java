/*
 * Presents a window of a source register in which each local row covers repeatCount consecutive
 * source rows, shown as the fixed columns once and then the repeating columns once per repetition.
 * cellAt maps local cells to source cells and locateCell maps them back. Reads, edits, column
 * names and row insert or delete requests all go through cellAt. Change events from the observed
 * source are mapped through locateCell and forwarded both as table events and to
 * MemoryModelListeners.
 */
package ui.gui;

import java.util.Arrays;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

import unnamed.ChangeEvent;
import unnamed.ChangeType;
import unnamed.IndexChange;
import unnamed.RegisterBase;

/*  A table model which moulds a register into a form suitable for presentation.  In particular, rows
 *  can be repeated along the horizontal column axis without introducing redundancy in the source.
 */
class MemoryTableModel extends AbstractTableModel implements Observer {
    private RegisterBase source;          //  The data returned in each cell is taken directly from here.
    private int firstRow;                 //  Starting row offset of this model with respect to source.
    private int rowCount;
    /**
     * Each entry is a source column index and its position is the local column, so [5, 0] shows
     * source column 5 first.
     */
    private List<Integer> fixedColumns;   //  Mapping from local offset to source offset.
    private List<Integer> repeatingColumns;
    private int repeatCount;
    private List<String> columnNames;     //  May contain null values where names are inherited from the source.
    private List<MemoryModelListener> listeners = new Vector<MemoryModelListener>();
    
    MemoryTableModel(RegisterBase source, int firstRow, int rowCount, int repeatCount, List<Integer> fixedColumns, List<Integer> repeatingColumns, List<String> columnNames) {
        this.source = source;
        this.firstRow = firstRow;
        this.rowCount = rowCount;
        // Null column lists become empty lists, so later size and contains calls need no null
        // checks.
        this.fixedColumns = (fixedColumns != null) ? fixedColumns : new Vector<Integer>();
        this.repeatingColumns = (repeatingColumns != null) ? repeatingColumns : new Vector<Integer>();
        this.repeatCount = repeatCount;
        this.columnNames = columnNames;
        this.source.addObserver(this);
    }
    
    public int getFirstRow() { return firstRow; }
    /**
     * Counts the source rows covered: 4 rows with a repeat count of 2 gives 8.
     */
    public int getTotalRows() { return rowCount * repeatCount; }
    
    public void setRowCount(int nRows) {
        int oldSize = rowCount;
        rowCount = nRows;
         // Fires events only for the difference: growing from 4 to 6 rows reports rows 4 to 5
         // inserted, and shrinking from 6 to 4 reports rows 4 to 5 deleted.
         if (rowCount > oldSize) fireTableRowsInserted(oldSize, rowCount - 1);
        else if (rowCount < oldSize) fireTableRowsDeleted(rowCount, oldSize - 1);
    }
    
    public int getRows() {
        return rowCount;
    }
    
    public boolean isFixedColumn(int column) {
        return column < fixedColumns.size();
    }

    /*  Asks the source to insert rows at this row, once per repetition; returns the last response.  */
    public boolean insertRow(int index) {
        assert index >= 0 && index <= rowCount * repeatCount;
        boolean canInsert = false;
        // ... A repetition attempt might be made even if the entire block of rows has previously failed.
        for (int i = 0; i < repeatCount; i++) {
            // Makes one source request per repetition at consecutive source rows, starting at the
            // local row's first source row. The assertion requires that once a request succeeds,
            // every later one succeeds too.
            boolean response = source.insertRows(cellAt(index, 0).row + i);
            assert !canInsert || response;
            canInsert = response;
        }
        return canInsert;
    }

    /*  Asks the source to delete rows at this row, once per repetition; returns the last response.  */
    public boolean removeRow(int index) {
        assert index >= 0 && index < rowCount * repeatCount;
        boolean canDelete = false;
        for (int i = 0; i < repeatCount; i++) {
            // Same pattern as insertRow, but each request asks the source to delete.
            boolean response = source.deleteRows(cellAt(index, 0).row + i);
            assert !canDelete || response;
            canDelete = response;
        }
        return canDelete;
    }
    
    public IndexChange previousCell(IndexChange cell) {
        int row = cell.row, col = cell.column - 1;
        // Stepping left past the first repeating column wraps to the last column of the previous
        // row, so the fixed columns are never reached; null is returned when stepping before row
        // 0.
        if (col == fixedColumns.size() - 1) {
            -- row;
            col = fixedColumns.size() + repeatingColumns.size() * repeatCount - 1;
        }
        return (row == -1) ? null : new IndexChange(row, col);
    }

    public IndexChange nextCell(IndexChange cell) {
        int row = cell.row, col = cell.column + 1;
        // Stepping right past the last column wraps to the first repeating column of the next row;
        // null is returned once past the last row.
        if (col == fixedColumns.size() + repeatingColumns.size() * repeatCount) {
            ++row;
            col = fixedColumns.size();
        }
        return (row >= rowCount) ? null : new IndexChange(row, col);
    }
    
    /*  Translate from source to local location.  */
    private IndexChange locateCell(int row, int column) {
        // Example with fixed [0], repeating [1, 2], repeat count 4 and firstRow 0: source (10, 1)
        // gives offset 10, local row 10 / 4 = 2 and local column 1 + 0 + (10 % 4) * 2 = 5.
        int offset = (row - firstRow);
        int row_ = offset / repeatCount;
        int col_;
        if (fixedColumns.contains(column)) col_ = fixedColumns.indexOf(column);
        else {
            assert repeatingColumns.contains(column);
            col_ = fixedColumns.size() + repeatingColumns.indexOf(column) + (offset % repeatCount) * repeatingColumns.size();
        }
        return new IndexChange(row_, col_);
    }
    
    /*  Translate from local location to source.  */
    private IndexChange cellAt(int row, int column) {
        // Inverse of locateCell. Local (2, 5) with the same setup gives source row 8; offset 4
        // adds 4 / 2 = 2 rows for row 10, and the column is repeating[4 % 2] = 1.
        int row_ = row * repeatCount + firstRow;
        int column_;
        if (column < fixedColumns.size()) column_ = fixedColumns.get(column);
        else {
            int offset = (column - fixedColumns.size());
            row_ += offset / repeatingColumns.size();
            column_ = repeatingColumns.get(offset % repeatingColumns.size());
        }
        return new IndexChange(row_, column_);
    }
    
    //  Receiving updates from above and sending onwards to the view.
    @Override public void update(Observable o, Object a) {
        ChangeEvent event = (ChangeEvent)a;
        // A CHANGING event reaches only the listeners, flagged as clearing. Only repeating-column
        // cells are mapped, and their rows are not checked against this window.
        if (event.getType() == ChangeType.CHANGING) {
            // ... Determine what this change *would* represent in the right coordinates.
            Vector<IndexChange> highlights = new Vector<IndexChange>();
            for (IndexChange rcc : event.getChanges()) if (repeatingColumns.contains(rcc.column)) highlights.add(locateCell(rcc.row, rcc.column));
            notifyCellsChanged(true, highlights);
            return;
        }
        else if (event.getType() == ChangeType.ROWS_INSERTED) {
            // ... Increment rows and fire rows inserted event for the local rows whose last source row is inserted.
            int first = (event.getChanges().get(0).row - firstRow) / repeatCount, last = (event.getChanges().get(0).column - firstRow + 1) / repeatCount - 1;
            if (last >= first) {
                rowCount += last - first + 1;
                fireTableRowsInserted(first, last);
            }
            // ... Don't notify on individual rows changing.
            return;
        }
        else if (event.getType() == ChangeType.ROWS_DELETED) {
            // ... Decrement rows and fire rows deleted event for the local rows whose last source row is deleted.
            int first = (event.getChanges().get(0).row - firstRow) / repeatCount, last = (event.getChanges().get(0).column - firstRow + 1) / repeatCount - 1;
            if (last >= first) {
                rowCount -= last - first + 1;
                fireTableRowsDeleted(first, last);
            }
            // ... Don't notify on individual rows changing.
            return;
        }
        
        // ... Translate coordinate list and filter off rows outwith those described by this model.
        List<IndexChange> localChanges = new Vector<IndexChange>();
        for (IndexChange rcc : event.getChanges()) {
            // Only rows inside this window, from firstRow up to firstRow plus getTotalRows, and
            // only mapped columns are kept; other cells would give locateCell out-of-range local
            // cells.
            if (rcc.row >= firstRow && rcc.row < (firstRow + rowCount * repeatCount)) {
                if (fixedColumns.contains(rcc.column) || repeatingColumns.contains(rcc.column)) localChanges.add(locateCell(rcc.row, rcc.column));
            }
        }
        ChangeEvent remap = new ChangeEvent(event.getType(), localChanges); 
        notifyEvent(remap);
        // Cell updates are fired for writes, or for any event type whenever a listener is
        // attached; otherwise only notifyEvent sees the change.
        if (remap.getType() == ChangeType.WRITE || remap.getType() == ChangeType.WRITE_BY_USER || !listeners.isEmpty()) for (IndexChange rcc : localChanges) {
            assert rcc.row >= 0 && rcc.row < rowCount;
            assert rcc.column >= 0 && rcc.column < this.getColumnCount();
            fireTableCellUpdated(rcc.row, rcc.column);
        }
    }
    
    public RegisterBase getSource() { return source; }
    
    //  Table model implementation.
    @Override public String getColumnName(int column) {
        // A names list, when given, needs an entry for every local column; a null entry falls back
        // to the source name of the mapped column.
        if (columnNames != null && columnNames.get(column) != null) return columnNames.get(column);
        else return source.getColumnName(cellAt(0, column).column);
    }
    
    @Override public Class<?> getColumnClass(int column) {
        return source.getColumnClass(cellAt(0, column).column);
    }

    @Override public int getRowCount() {
        return rowCount;
    }
    
    @Override public int getColumnCount() {
        return fixedColumns.size() + repeatingColumns.size() * repeatCount;
    }

    @Override public Object getValueAt(int row, int column) {
        IndexChange rpc = cellAt(row, column);
        // Local rows that map beyond the source's row count read as null, and isCellEditable
        // reports them as not editable.
        return (rpc.row < source.getRowCount()) ? source.getValueAt(rpc.row, rpc.column) : null;

    }
    
    @Override public boolean isCellEditable(int row, int column) {
        IndexChange rpc = cellAt(row, column);
        return rpc.row < source.getRowCount() ? source.isCellEditable(rpc.row, rpc.column) : false;
    }

    @Override public void setValueAt(Object value, int row, int column) {
        IndexChange rpc = cellAt(row, column);
        // Listeners learn of the edit in local coordinates, flagged as not clearing, before the
        // source is written.
        notifyCellsChanged(false, Arrays.asList(new IndexChange(row, column)));
        source.insertValueAt(value, rpc.row, rpc.column);
    }
    
    public void addListener(MemoryModelListener listener) { listeners.add(listener); }
    
    public void notifyEvent(ChangeEvent event) {
        for (MemoryModelListener listener : listeners) listener.onModelEvent(event);
    }
    
    public void notifyCellsChanged(boolean clear, List<IndexChange> changedCells) {
        for (MemoryModelListener listener : listeners) listener.onCellsChanged(clear, changedCells);
    }
}

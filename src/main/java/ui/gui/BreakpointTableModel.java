/*
 * Presents one editable boolean column that shows and sets breakpoints for each row of a
 * DataTable, keyed by the address of that row's segment. Cell values are never stored here:
 * getValueAt and setValueAt go straight to owner.simulation, using the segment kind the table
 * reported at construction. When rows are inserted or deleted, change events are fired for the
 * rows whose breakpoint cells shift. Change events from the simulation arrive through update,
 * where their addresses are mapped to row indices before being passed on.
 */
package ui.gui;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import unnamed.IndexChange;
import unnamed.ChangeEvent;
import unnamed.ChangeType;
import unnamed.DataTable;
import unnamed.SegmentKind;
import unnamed.ObservableTableModel;

/**
 * Implements an ObservableTableModel consisting of a single
 * boolean column which holds breakpoint status
 * for all rows of a unnamed.DataTable.
 */
/*package*/ class BreakpointTableModel extends ObservableTableModel
implements Observer {
    /**
     * Creates a new BreakpointTableModel to show breakpoint
     * status for the rows of unnamed.DataTable m.
     */
    BreakpointTableModel(MainWindow v, DataTable m) {
        owner = v;
        model = m;
        // The segment kind is read once here, so a later mode change on the table does not affect
        // which breakpoints this model reads or writes.
        breakType = model.getMode();
        // This registration is what makes update receive the simulation's change events.
        owner.simulation.addObserver(this);
    }

    /* Inherited method --> */
    public boolean deleteRows(int row) {
        // The row below the deleted one moves up, so each later row holding a breakpoint marks
        // both its old index r and its new index r-1 as changed; rows without a breakpoint fire
        // nothing. The result is always true.
        for (int r=row+1 ; r<model.getRowCount() ; ++r)
            if (owner.simulation.hasPoint(WatchType.BREAK,
                breakType,model.getSegment(r).getAddress()))
                notifyChange(new ChangeEvent(ChangeType.WRITE_BY_USER,
                                Arrays.asList(new IndexChange(r-1,0),new IndexChange(r,0))));
        return true;
    }

    public boolean insertRows(int row) {
        // Mirrors deleteRows: rows from the insertion point down shift one place down, so each one
        // holding a breakpoint marks indices r and r+1. The loop stops one short of the row count
        // because the table already includes the new row.
        for (int r=row ; r<model.getRowCount()-1 ; ++r)
            if (owner.simulation.hasPoint(WatchType.BREAK,
                    breakType,model.getSegment(r).getAddress()))
                notifyChange(new ChangeEvent(ChangeType.WRITE_BY_USER,
                                Arrays.asList(new IndexChange(r,0),new IndexChange(r+1,0))));
        return true;
    }

    public boolean canDeleteRows(int row) {return true;}
    public boolean canInsertRows(int row) {return true;}

    /**
     * Updates cells in this BreakpointTableModel when unnamed.DataTable
     * we are currently watching changes values.
     */
    public void update(Observable o, Object arg) {
        Vector<IndexChange> changedPositions =
            new Vector<IndexChange>();
        // The argument must be a ChangeEvent; any other object fails this cast.
        ChangeEvent ev = (ChangeEvent)arg;
        // Only write events carry positions across. For any other type, an event of the same type
        // with an empty position list is still forwarded.
        if (ev.getType()==ChangeType.WRITE ||
            ev.getType()==ChangeType.WRITE_BY_USER)
            for (IndexChange p : ev.getChanges())
                changedPositions.add(
                    new IndexChange(model.indexOfAddress(p.row),0));
        notifyChange(new ChangeEvent(ev.getType(),changedPositions));
    }

    public Class<?> getColumnClass(int column) {
        return Boolean.class;
    }

    public int getColumnCount() {return 1;}
    public String getColumnName(int column) {
        return "B";
    }

    public int getRowCount() {
        return model.getRowCount();
    }

    /**
     * Each call asks the simulation again, so the cell reflects breakpoints set elsewhere, for
     * example by the clear actions.
     */
    public Object getValueAt(int row, int column) {
        return owner.simulation.hasPoint(WatchType.BREAK,breakType,
                model.getSegment(row).getAddress());
    }

    public boolean isCellEditable(int row, int column) {
        return true;
    }

    public void setValueAt(Object value, int row, int column) {
        // The value must be a Boolean: true sets a breakpoint at the row's address and false
        // removes it.
        owner.simulation.setPoint(WatchType.BREAK,breakType,
                model.getSegment(row).getAddress(),(Boolean)value);
    }

    DataTable model;
    SegmentKind breakType;
    final MainWindow owner;
}

package ui.gui;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import ui.AccessType;
import ui.WatchType;
import unnamed.CellPosition;
import unnamed.ChangeEvent;
import unnamed.ChangeType;
import unnamed.DataTable;
import unnamed.SegmentKind;
import unnamed.TableModelBase;

/**
 * Implements a TableModelBase consisting of a single
 * boolean column which holds breakpoint status
 * for all rows of a unnamed.DataTable.
 */
/*package*/ class BreakpointTableModel extends TableModelBase
implements Observer {
    /**
     * Creates a new BreakpointTableModel to show breakpoint
     * status for the rows of unnamed.DataTable m.
     */
    BreakpointTableModel(MainWindow v, DataTable m) {
        owner = v;
        model = m;
        breakType = model.getSegmentKind()==SegmentKind.INSTRUCTIONS ?
            AccessType.INSTRUCTION : AccessType.MEMORY_READ;
        owner.env.cpu.addObserver(this);
    }

    /* Inherited method --> */
    public boolean deleteRow(int row) {
        for (int r=row+1 ; r<model.size() ; ++r)
            if (owner.env.cpu.hasPoint(WatchType.BREAK,
                breakType,model.getEntry(r).getAddress()))
                fireChange(new ChangeEvent(ChangeType.WRITE_BY_USER,
                                Arrays.asList(new CellPosition(r-1,0),new CellPosition(r,0))));
        return true;
    }

    public boolean insertRow(int row) {
        for (int r=row ; r<model.size()-1 ; ++r)
            if (owner.env.cpu.hasPoint(WatchType.BREAK,
                    breakType,model.getEntry(r).getAddress()))
                fireChange(new ChangeEvent(ChangeType.WRITE_BY_USER,
                                Arrays.asList(new CellPosition(r,0),new CellPosition(r+1,0))));
        return true;
    }

    public boolean canDeleteRow(int row) {return true;}
    public boolean canInsertRow(int row) {return true;}

    /**
     * Updates cells in this BreakpointTableModel when unnamed.DataTable
     * we are currently watching changes values.
     */
    public void update(Observable o, Object arg) {
        Vector<CellPosition> changedPositions =
            new Vector<CellPosition>();
        ChangeEvent ev = (ChangeEvent)arg;
        if (ev.getType()==ChangeType.WRITE ||
            ev.getType()==ChangeType.WRITE_BY_USER)
            for (CellPosition p : ev.getPositions())
                changedPositions.add(
                    new CellPosition(model.rowOf(p.row),0));
        fireChange(new ChangeEvent(ev.getType(),changedPositions));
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

    public Object getValueAt(int row, int column) {
        return owner.env.cpu.hasPoint(WatchType.BREAK,breakType,
                model.getEntry(row).getAddress());
    }

    public boolean isCellEditable(int row, int column) {
        return true;
    }

    public void setValueAt(Object value, int row, int column) {
        owner.env.cpu.setPoint(WatchType.BREAK,breakType,
                model.getEntry(row).getAddress(),(Boolean)value);
    }

    DataTable model;
    AccessType breakType;
    final MainWindow owner;
}

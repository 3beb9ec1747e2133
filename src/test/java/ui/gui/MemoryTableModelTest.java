/*
 * Checks how MemoryTableModel windows a ByteMemory. It maps bytes to table cells after a leading
 * address column, writes edits back and steps between cells. It also turns memory events and
 * source row inserts or deletes into local cells and rows.
 */
package ui.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.Test;

import unnamed.ByteMemory;
import unnamed.ChangeEvent;
import unnamed.ChangeType;
import unnamed.IndexChange;
import unnamed.MemoryCell;

class MemoryTableModelTest {
    /** Memory 0x10.. shown as an address column and four bytes a row, two rows. */
    static MemoryTableModel window(ByteMemory memory) {
        // The window starts at 0x10 and has two rows of four bytes, so row 0 is 0x10 to 0x13 and
        // row 1 is 0x14 to 0x17.
        return new MemoryTableModel(memory, 0x10, 2, 4, Arrays.asList(0), Arrays.asList(1), null);
    }

    @Test
    void windowsSourceRowsIntoColumnsAndWritesBack() throws Exception {
        ByteMemory memory = new ByteMemory(0x100);
        // The low byte goes first, so 0x33 lands at 0x16, which is row 1, column 3, since column 1
        // is 0x14.
        memory.writeWord(0x14, 0x44332211);
        MemoryTableModel model = window(memory);
        // There are five columns: the address and four bytes. Column 0 holds the row's start
        // address and cannot be edited.
        assertEquals(5, model.getColumnCount());
        assertEquals(0x14, model.getValueAt(1, 0));
        assertEquals((byte) 0x33, model.getValueAt(1, 3));
        assertFalse(model.isCellEditable(1, 0));
        // Row 0, column 2 is address 0x10 + 1 = 0x11.
        model.setValueAt((byte) 0x7f, 0, 2);
        assertEquals((byte) 0x7f, memory.getValueAt(0x11, 1));
        // stepping wraps over the fixed address column and stops outside the window
        assertEquals(new IndexChange(0, 4), model.previousCell(new IndexChange(1, 1)));
        assertEquals(new IndexChange(1, 1), model.nextCell(new IndexChange(0, 4)));
        assertNull(model.nextCell(new IndexChange(1, 4)));
        assertNull(model.previousCell(new IndexChange(0, 1)));
    }

    @Test
    void mapsSourceEventsToLocalCellsInsideTheWindow() throws Exception {
        ByteMemory memory = new ByteMemory(0x100);
        MemoryTableModel model = window(memory);
        List<ChangeEvent> events = new Vector<ChangeEvent>();
        model.addListener(new MemoryModelListener() {
            public void onModelEvent(ChangeEvent event) { events.add(event); }
            public void onCellsChanged(boolean isChanging, List<IndexChange> changedCells) { }
        });
        // Four bytes from 0x16 cover 0x16 to 0x19, but only 0x16 and 0x17 fall inside the window,
        // as row 1, columns 3 and 4.
        memory.doWriteRegisters(0x16, MemoryCell.fromBytes(new byte[4]));   // end of row 1, then outside
        // A read that lies wholly outside the window is still passed on, with an empty list of
        // local cells.
        memory.readWord(0x0c);       // before the window
        assertEquals(ChangeType.WRITE, events.get(0).getType());
        assertEquals(Arrays.asList(new IndexChange(1, 3), new IndexChange(1, 4)), events.get(0).getChanges());
        assertEquals(ChangeType.READ, events.get(1).getType());
        assertTrue(events.get(1).getChanges().isEmpty());

        // four source rows inserted or deleted make one local row of four bytes
        List<String> rows = new Vector<String>();
        model.addTableModelListener(e -> rows.add(e.getType() + " " + e.getFirstRow() + " " + e.getLastRow()));
        // Source rows 0x14 to 0x17 make one local row, row 1, so the count grows from 2 to 3;
        // deleting 0x10 to 0x13 then removes local row 0.
        model.update(memory, new ChangeEvent(ChangeType.ROWS_INSERTED, 0x14, 0x17));
        assertEquals(3, model.getRowCount());
        model.update(memory, new ChangeEvent(ChangeType.ROWS_DELETED, 0x10, 0x13));
        assertEquals(2, model.getRowCount());
        assertEquals(Arrays.asList(TableModelEvent.INSERT + " 1 1", TableModelEvent.DELETE + " 0 0"), rows);
    }
}

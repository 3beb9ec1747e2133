/*
 * Checks that memory accesses reaching an EditableTable through its model become cell listener
 * calls and highlight states, and that cursor events and direct model edits are treated
 * differently.
 */
package ui.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

import unnamed.ByteMemory;
import unnamed.ChangeEvent;
import unnamed.ChangeType;
import unnamed.IndexChange;

class EditableTableTest {
    /**
     * Builds a table over the two-row window from MemoryTableModelTest: a hex address label column
     * followed by four two-digit hex byte columns.
     */
    static EditableTable memoryTable(ByteMemory memory) {
        List<ColumnSpec> columns = new ArrayList<ColumnSpec>();
        columns.add(new ViewLabel(0, 8, 4, UI.addressFont, null, null, new RadixFormat(Integer.class, "0x%x:", 16)));
        for (int i = 0; i < 4; i++)
            columns.add(new ViewTextField(2, 2, UI.cellFont, null, null, new RadixFormat(Byte.class, "%02x", 16)));
        return new EditableTable(MemoryTableModelTest.window(memory), message -> { }, columns);
    }

    @Test
    void modelEventsBecomeHighlightsAndAccessRuns() throws Exception {
        ByteMemory memory = new ByteMemory(0x100);
        EditableTable table = memoryTable(memory);
        List<String> accesses = new Vector<String>();
        table.addCellListener((access, row, column, count) -> accesses.add(access + " " + row + " " + column + " " + count));
        // The word at 0x14 fills row 1, columns 1 to 4, so the listener gets one run of four
        // cells; the read at 0x10 gives the same run on row 0.
        memory.writeWord(0x14, 1);
        memory.readWord(0x10);
        assertEquals(Arrays.asList("WRITE 1 1 4", "READ 0 1 4"), accesses);
        // A run marks its first cell as selected and its last as focused, and leaves the cells
        // between them plain.
        HighlightFade first = table.cellStates.get(new IndexChange(1, 1));
        HighlightFade middle = table.cellStates.get(new IndexChange(1, 2));
        HighlightFade last = table.cellStates.get(new IndexChange(1, 4));
        assertEquals(ChangeType.WRITE, first.type);
        assertTrue(first.selected && !first.focused);
        assertFalse(middle.selected || middle.focused);
        assertTrue(!last.selected && last.focused);
        // a cleared cursor replaces only a cursor, and edits through the model are no accesses
        MemoryTableModel model = (MemoryTableModel) table.getModel();
        model.notifyEvent(new ChangeEvent(ChangeType.CURSOR_SET, 0, 0));
        model.notifyEvent(new ChangeEvent(ChangeType.CURSOR_CLEAR, Arrays.asList(new IndexChange(0, 0), new IndexChange(1, 1))));
        // Cell (0,0) held the cursor and takes the clear, while (1,1) keeps its write.
        assertEquals(ChangeType.CURSOR_CLEAR, table.cellStates.get(new IndexChange(0, 0)).type);
        assertEquals(ChangeType.WRITE, table.cellStates.get(new IndexChange(1, 1)).type);
        model.setValueAt((byte) 2, 1, 2);
        // The setValueAt call added no access; the only new entry is the CURSOR_SET notified
        // directly.
        assertEquals(Arrays.asList("WRITE 1 1 4", "READ 0 1 4", "CURSOR_SET 0 0 1"), accesses);
        table.clearCellStates(false);
        // Nine is the number of distinct cells touched above: four written, four read and the
        // cursor cell.
        assertEquals(9, table.cellStates.size());
        table.clearCellStates(true);
        assertTrue(table.cellStates.isEmpty());
    }
}

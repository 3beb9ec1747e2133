/*
 * The memory bytes of one region: an address column, then four byte cells per row, read from and
 * written to the CPU's memory. It follows the region's length and animates accesses to its cells.
 */
package ui.gui;

import java.util.Arrays;

/** The memory cells of a region, four bytes to a row. */
class CellPanel extends TablePanel {
    static final int BYTES_PER_ROW = 4;
    final MainWindow window;
    
    CellPanel(MainWindow window, int firstAddress, int length, boolean instructions) {
        super("Memory - " + Integer.toHexString(firstAddress),
              new MemoryTableModel(window.simulation.cpu.getMemory(), firstAddress, rowsFor(length), BYTES_PER_ROW,
                                   Arrays.asList(0), Arrays.asList(1), Arrays.asList("Addr", "+0", "+1", "+2", "+3")),
              window.statusBar,
              Arrays.asList(new ViewLabel(0, 8, 4, UI.addressFont, UI.addressColor, UI.cellBackground,
                                                       new RadixFormat(Integer.class, "0x%x:", 16)),
                            new ViewTextField(2, 2, UI.cellFont, UI.instructionColor, UI.cellBackground, new RadixFormat(Byte.class, "%02x", 16)),
                            new ViewTextField(2, 2, UI.cellFont, UI.instructionColor, UI.cellBackground, new RadixFormat(Byte.class, "%02x", 16)),
                            new ViewTextField(2, 2, UI.cellFont, UI.instructionColor, UI.cellBackground, new RadixFormat(Byte.class, "%02x", 16)),
                            new ViewTextField(2, 2, UI.cellFont, UI.instructionColor, UI.cellBackground, new RadixFormat(Byte.class, "%02x", 16))));
        this.window = window;
        table.setHighlighter(window.highlighter);
        table.addCellListener(new MemoryAccessListener(this, window));
    }
    
    static int rowsFor(int length) {
        return (length + BYTES_PER_ROW - 1) / BYTES_PER_ROW;
    }
    
    void setActive(boolean active) {
        eraseHighlights(active);
    }
    
    void setScale(int n) {
        adjustFont(n);
    }
    
    /*  The region's length changed: show as many rows as it now covers.  */
    void onRowChanged(int length) {
        ((MemoryTableModel) table.getModel()).setRowCount(rowsFor(length));
    }
}

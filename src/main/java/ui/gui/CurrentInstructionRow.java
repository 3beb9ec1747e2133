/*
 * A one-row table that shows, as a single wide label, the preview of whatever address the program
 * counter register points at. The text uses the instruction font and colour. Its width can be
 * adjusted afterwards through setWidth.
 */
package ui.gui;

import java.util.Arrays;

import unnamed.AddressPreviewModel;
import unnamed.RegisterBase;
import unnamed.RegisterTable;

/* The instruction row with preceding text label */
/*package*/ class CurrentInstructionRow extends TablePanel {
    CurrentInstructionRow(MainWindow v, String heading,
                          int width,
                          RegisterBase pc) {
        // Wraps the program in an address preview and exposes one register, pc, as a one-row
        // table. The heading is blank when UI.hideHeadings is set.
        super(heading, new MemoryTableModel(
                  new RegisterTable(
                      new AddressPreviewModel(v.simulation.program),
                      Arrays.asList(pc),
                      Arrays.asList(0),
                      Arrays.asList(1)),
                          0,1,1,null,Arrays.asList(1),
                          Arrays.asList(
                                UI.hideHeadings ?
                                  "" : "Current Instruction")),
              v.statusBar,
              Arrays.asList(
                new ViewLabel(-width,0,0,
                  UI.compact ?
                        UI.compactInstructionFont : UI.instructionFont,
                  UI.instructionColor,null,
                  new PatternFormat(String.class,"%s")
                )));
        owner = v;
        // Adds 10 pixels of row height in normal mode and none in compact mode.
        table.setRowHeight(table.getRowHeight()+
                            (UI.compact?0:10));
        updatePreferredSize();
    }

    public void setWidth(int width) {
        // Column 0 is the only column; the preferred size is recomputed so the enclosing layout
        // sees the new width.
        table.adjustColumnWidth(0,width);
        updatePreferredSize();
    }

    final MainWindow owner;
}

/*
 * A one-row label shown above the instruction rows. It is built like CurrentInstructionRow on the
 * preview of the program counter's address, but it uses a different model column, the label font
 * and colour, and no heading.
 */
package ui.gui;

import java.util.Arrays;

import unnamed.AddressPreviewModel;
import unnamed.RegisterBase;
import unnamed.RegisterTable;

/*package*/ class LabelRow extends TablePanel {
    LabelRow(MainWindow v, int width, RegisterBase pc) {
        // Same preview model as the current-instruction row, but it selects model column 2 and
        // uses an empty heading.
        super("",new MemoryTableModel(
                  new RegisterTable(
                      new AddressPreviewModel(v.simulation.program),
                      Arrays.asList(pc),
                      Arrays.asList(0),
                      Arrays.asList(1)),
                        0,1,1,null,Arrays.asList(2),
                        Arrays.asList("")),
              v.statusBar,
              Arrays.asList(
                new ViewLabel(-width,0,0,
                  UI.compact ?
                        UI.compactLabelFont : UI.labelFont,
                  UI.labelColor,null,
                  new PatternFormat(String.class,"%s")
                )));
        owner = v;
        // Tightens the row by 6 pixels in compact mode and by 3 pixels otherwise.
        table.setRowHeight(table.getRowHeight()-
                       (UI.compact?6:3));
        updatePreferredSize();
    }

    public void setWidth(int width) {
        // Column 0 is the only column; the preferred size is recomputed afterwards.
        table.adjustColumnWidth(0,width);
        updatePreferredSize();
    }

    final MainWindow owner;
}

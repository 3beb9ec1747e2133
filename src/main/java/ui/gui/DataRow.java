/*
 * A table panel for a DataTable segment. It shows each row's value in decimal, then two text
 * columns styled as instruction and symbol, then a comment column. An address column comes first
 * when UI.showAddresses is set. The panel registers itself on the table, and on execute it
 * forwards the table's length to the CellPanel it was built with. setWidth and getValueComponent
 * both target the last column, whose index depends on whether the address column is present.
 */
package ui.gui;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.JComponent;

import unnamed.DataTable;
import unnamed.DataValue;
import unnamed.Executable;

/*package*/ class DataRow extends TablePanel implements Executable {
    DataRow(MainWindow v, DataTable dt, CellPanel cellView) {
        // The heading shows only the first address in hex; for example, a first address of 4096
        // gives "Data - 1000". The row count passed after it is not consumed by the format.
        super(String.format("Data - %x",dt.getFirstAddress(),dt.getRowCount()),
                new MemoryTableModel(dt, 0,dt.getRowCount(),1,
                          UI.showAddresses ?
                        Arrays.asList(0) : null,
                      Arrays.asList(1,2,3,4),
                      null),
              v.statusBar,
              UI.showAddresses ?
                  Arrays.asList(
                      new ViewLabel(0,8,4,
                                    UI.addressFont,
                                    UI.addressColor,
                                    UI.cellBackground,
                                    new RadixFormat(
                                            Integer.class,
                                            "0x%x:",16)),
                      new ViewTextField(6,4,
                                     UI.cellFont,
                                     Color.BLACK,
                                     UI.cellBackground,
                                           new RadixFormat(
                                           DataValue.class,
                                                    "%d",10)),
                  new ViewTextField(8,4,
                                UI.cellFont,
                                UI.instructionColor,
                                UI.cellBackground,
                                      new PatternFormat(
                                                String.class,
                                                "%s")),
                  new ViewTextField(8,4,
                                UI.cellFont,
                                UI.symbolColor,
                                UI.cellBackground,
                                      new PatternFormat(
                                                String.class,
                                                "%s")),
                  new ViewTextField(-7,2,
                                UI.commentFont,
                                UI.commentColor,
                                UI.cellBackground,
                                      new PatternFormat(
                                                String.class,
                                                "%s"))
                  ) :
                  Arrays.asList(
                      new ViewTextField(6,4,
                                     UI.cellFont,
                                     Color.BLACK,
                                     UI.cellBackground,
                                           new RadixFormat(
                                           DataValue.class,
                                                    "%d",10)),
                  new ViewTextField(8,4,
                                UI.cellFont,
                                UI.instructionColor,
                                UI.cellBackground,
                                      new PatternFormat(
                                                String.class,
                                                "%s")),
                  new ViewTextField(8,4,
                                UI.cellFont,
                                UI.symbolColor,
                                UI.cellBackground,
                                      new PatternFormat(
                                                String.class,
                                                "%s")),
                  new ViewTextField(-7,2,
                                UI.commentFont,
                                UI.commentColor,
                                UI.cellBackground,
                                      new PatternFormat(
                                                String.class,
                                                "%s"))
                  ));
        owner = v;
        this.cellView = cellView;
        model = dt;
        // Registers this panel with the table as an Executable; execute then forwards the table's
        // current length to cellView.
        model.addListener(this);
    }

    public void execute() {
        cellView.onRowChanged(model.getLength());
    }

    public void setWidth(int width) {
        // Resizes the last column: index 4 with addresses shown and index 3 without.
        table.adjustColumnWidth(UI.showAddresses ? 4 : 3,width);
        updatePreferredSize();
    }

    JComponent getValueComponent() {
        // Returns the renderer of the same last column that setWidth resizes, using the same index
        // choice.
        return table.getColumnSpec(UI.showAddresses ? 4 : 3).getRendererComponent();
    }

    CellPanel cellView;
    DataTable model;
    final MainWindow owner;
}

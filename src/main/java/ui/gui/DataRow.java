package ui.gui;

import java.awt.Color;
import java.util.Arrays;

import javax.swing.JComponent;

import unnamed.DataRegion;
import unnamed.DataTable;
import unnamed.DataValue;
import unnamed.Executable;

/*package*/ class DataRow extends Row implements Executable {
    DataRow(MainWindow v, DataRegion dt, DataPanel sc) {
        super(String.format("Data - %x",dt.getBaseAddress(),dt.size()),
                new RowModel(dt, 0,dt.size(),1,
                          v.env.showAddresses ?
                        Arrays.asList(0) : null,
                      Arrays.asList(1,2,3,4),
                      null),
              v.statusBar,
              v.env.showAddresses ?
                  Arrays.asList(
                      new ViewLabel(0,8,4,
                                    v.env.addressFont,
                                    v.env.addressColor,
                                    v.env.cellBackground,
                                    new RadixFormat(
                                            Integer.class,
                                            "0x%x:",16)),
                      new ViewTextField(6,4,
                                     v.env.cellFont,
                                     Color.BLACK,
                                     v.env.cellBackground,
                                           new RadixFormat(
                                           DataValue.class,
                                                    "%d",10)),
                  new ViewTextField(8,4,
                                v.env.cellFont,
                                v.env.instructionColor,
                                v.env.cellBackground,
                                      new PatternFormat(
                                                String.class,
                                                "%s")),
                  new ViewTextField(8,4,
                                v.env.cellFont,
                                v.env.symbolColor,
                                v.env.cellBackground,
                                      new PatternFormat(
                                                String.class,
                                                "%s")),
                  new ViewTextField(-7,2,
                                v.env.commentFont,
                                v.env.commentColor,
                                v.env.cellBackground,
                                      new PatternFormat(
                                                String.class,
                                                "%s"))
                  ) :
                  Arrays.asList(
                      new ViewTextField(6,4,
                                     v.env.cellFont,
                                     Color.BLACK,
                                     v.env.cellBackground,
                                           new RadixFormat(
                                           DataValue.class,
                                                    "%d",10)),
                  new ViewTextField(8,4,
                                v.env.cellFont,
                                v.env.instructionColor,
                                v.env.cellBackground,
                                      new PatternFormat(
                                                String.class,
                                                "%s")),
                  new ViewTextField(8,4,
                                v.env.cellFont,
                                v.env.symbolColor,
                                v.env.cellBackground,
                                      new PatternFormat(
                                                String.class,
                                                "%s")),
                  new ViewTextField(-7,2,
                                v.env.commentFont,
                                v.env.commentColor,
                                v.env.cellBackground,
                                      new PatternFormat(
                                                String.class,
                                                "%s"))
                  ));
        owner = v;
        rowPanel = sc;
        model = dt;
        model.addListener(this);
    }

    public void execute() {
        rowPanel.setValueWidth(model.getValueWidth());
    }

    public void setRowValue(int value) {
        table.setColumnWidth(owner.env.showAddresses ? 4 : 3,value);
        fitSize();
    }

    JComponent getValueComponent() {
        return table.getColumnView(owner.env.showAddresses ? 4 : 3).getComponent();
    }

    DataPanel rowPanel;
    DataTable model;
    final MainWindow owner;
}

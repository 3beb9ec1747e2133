package ui.gui;

import java.util.Arrays;

import unnamed.MemoryAccess;
import unnamed.RegisterBase;
import unnamed.RegisterTable;

/*package*/ class LabelRow extends Row {
    LabelRow(MainWindow v, int height, RegisterBase pc) {
        super("",new RowModel(
                  new RegisterTable(
                      new MemoryAccess(v.env.cpu.memory),
                      Arrays.asList(pc),
                      Arrays.asList(0),
                      Arrays.asList(1)),
                        0,1,1,null,Arrays.asList(2),
                        Arrays.asList("")),
              v.statusBar,
              Arrays.asList(
                new ViewLabel(-height,0,0,
                  v.env.compact ?
                        v.env.compactLabelFont : v.env.labelFont,
                  v.env.labelColor,null,
                  new PatternFormat(String.class,"%s")
                )));
        owner = v;
        table.setRowHeight(table.getRowHeight()-
                       (owner.env.compact?6:3));
        fitSize();
    }

    public void setWidth(int width) {
        table.setColumnWidth(0,width);
        fitSize();
    }

    final MainWindow owner;
}

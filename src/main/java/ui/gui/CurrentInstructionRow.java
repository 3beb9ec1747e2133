package ui.gui;

import java.util.Arrays;

import unnamed.MemoryAccess;
import unnamed.RegisterBase;
import unnamed.RegisterTable;

/* The instruction row with preceding text label */
/*package*/ class CurrentInstructionRow extends Row {
    CurrentInstructionRow(MainWindow v, String heading,
                          int minHeaderSpacing,
                          RegisterBase pc) {
        super(heading, new RowModel(
                  new RegisterTable(
                      new MemoryAccess(v.env.cpu.memory),
                      Arrays.asList(pc),
                      Arrays.asList(0),
                      Arrays.asList(1)),
                          0,1,1,null,Arrays.asList(1),
                          Arrays.asList(
                                v.env.hideHeadings ?
                                  "" : "Current Instruction")),
              v.statusBar,
              Arrays.asList(
                new ViewLabel(-minHeaderSpacing,0,0,
                  v.env.compact ?
                        v.env.compactInstructionFont : v.env.instructionFont,
                  v.env.instructionColor,null,
                  new PatternFormat(String.class,"%s")
                )));
        owner = v;
        table.setRowHeight(table.getRowHeight()+
                            (owner.env.compact?0:10));
        fitSize();
    }

    public void setWidth(int width) {
        table.setColumnWidth(0,width);
        fitSize();
    }

    final MainWindow owner;
}

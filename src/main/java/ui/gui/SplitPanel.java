package ui.gui;

import java.awt.Component;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.MatteBorder;
import javax.swing.plaf.BorderUIResource;
import javax.swing.plaf.ColorUIResource;

import unnamed.SegmentKind;

/*package*/ class SplitPanel extends JPanel {
    /*package*/ SplitPanel(MainWindow v) {
        owner = v;
        addComponentListener(new SplitPanelListener(this));
        UIDefaults cfg = UIManager.getLookAndFeelDefaults();
        cfg.put("SplitPane.background",
                new ColorUIResource(owner.env.frameColor));
        cfg.put("SplitPaneDivider.border",new BorderUIResource(
                new CompoundBorder(new MatteBorder(1,0,1,0,
                                owner.env.frameColor.darker()),
                new MatteBorder(0,0,0,0,owner.env.frameColor))));
        setLayout(new BoxLayout(this,BoxLayout.LINE_AXIS));
        instructionPane = new RowPane(v);
        instructionPane.setBorder(new CompoundBorder(
                  new CompoundBorder(
                  new CompoundBorder(
                new MatteBorder(0,1,0,0,
                            owner.env.frameColor.darker()),
                new MatteBorder(0,3,0,0,
                            owner.env.frameColor)),
                new MatteBorder(0,1,0,0,
                              owner.env.frameColor.darker())),
                new MatteBorder(4,0,2,0,owner.getBackground())));
        dataPane = new RowPane(v);
        dataPane.setBorder(new CompoundBorder(
                  new CompoundBorder(
                  new CompoundBorder(
                new MatteBorder(0,1,0,0,
                              owner.env.frameColor.darker()),
                new MatteBorder(0,3,0,0,
                            owner.env.frameColor)),
                new MatteBorder(0,1,0,0,
                              owner.env.frameColor.darker())),
                new MatteBorder(4,0,2,0,owner.getBackground())));
        layoutMode = 2;
        instructionPane.setAlignmentY(Component.TOP_ALIGNMENT);
        dataPane.setAlignmentY(Component.TOP_ALIGNMENT);
        add(instructionPane);
        add(dataPane);
    }

    /*package*/ int preferredInstructionWidth() {
        int idw = 0;
        int iw = 0;
        for (RowView ar : rows) {
            if (ar.model.getSegmentKind()==SegmentKind.DATA)
                idw = ar.getPreferredSize().width;
            else if (ar.model.getSegmentKind()==SegmentKind.INSTRUCTIONS)
                iw = ar.getPreferredSize().width;
            if (idw!=0 && iw!=0)
                break;
        }
        int wdiff = instructionPane.getPreferredSize().width - iw;
        if (!(wdiff>10 && wdiff<30))
            wdiff = 20;
        return iw + wdiff + idw + (idw>0 ? wdiff : 0);
    }

    /*package*/ int preferredHeight() {
        int idh = 0, ih = 0;
        for (RowView ar : rows)
            if (ar.model.getSegmentKind()==SegmentKind.DATA)
                idh += ar.getPreferredSize().height;
            else if (ar.model.getSegmentKind()==SegmentKind.INSTRUCTIONS)
                ih += ar.getPreferredSize().height;
        int h = (instructionPane==dataPane) ?
                idh+ih : Math.max(idh,ih);
        int viewportHeight = getPreferredSize().height;
        int unusedHeight = viewportHeight - h;
        return Math.max(idh,ih)+unusedHeight;
    }

    /*package*/ void setLayoutMode(int mode) {
        if (mode!=layoutMode) {
            layoutMode = mode;
            instructionPane.removeAll();
            dataPane.removeAll();
            // mode 2 keeps the data rows in a pane of their own
            if (layoutMode==2) {
                dataPane = new RowPane(owner);
                dataPane.setBorder(new CompoundBorder(
                          new CompoundBorder(
                          new CompoundBorder(
                        new MatteBorder(0,1,0,0,
                                      owner.env.frameColor.darker()),
                        new MatteBorder(0,3,0,0,
                                    owner.env.frameColor)),
                        new MatteBorder(0,1,0,0,
                                      owner.env.frameColor.darker())),
                        new MatteBorder(4,0,2,0,owner.getBackground())));
                dataPane.setAlignmentY(Component.TOP_ALIGNMENT);
                add(dataPane);
            } else {
                remove(dataPane);
                dataPane = instructionPane;
            }
            for (int i = 0; i<rows.size(); i+=2) {
                RowView
                    ar0 = rows.get(i),
                    ar1 = rows.get(i+1);
                if (ar0.model.getSegmentKind()==SegmentKind.INSTRUCTIONS)
                    instructionPane.addRows(ar0,ar1);
                else
                    dataPane.addRows(ar0,ar1);
            }
            revalidate();
        }
    }

    /*package*/ void clearRows() {
        rows.clear();
        instructionPane.removeAll();
        dataPane.removeAll();
    }

    /*package*/ void addRow(RowView ar0, RowView ar1) {
        if (owner.fontScale.offset != 0) {
            ar0.adjustFont(owner.fontScale.offset);
            ar1.adjustFont(owner.fontScale.offset);
        }
        rows.add(ar0);
        rows.add(ar1);
        if (ar0.model.getSegmentKind()==SegmentKind.INSTRUCTIONS)
            instructionPane.addRows(ar0,ar1);
        else
            dataPane.addRows(ar0,ar1);
    }

    /*package*/ void setEditable(boolean editable) {
        instructionPane.setEditable(editable);
        if (dataPane!=instructionPane)
            dataPane.setEditable(editable);
    }

    /*package*/ void setFontSize(int delta) {
        instructionPane.adjustFont(delta);
        if (dataPane!=instructionPane)
            dataPane.adjustFont(delta);
    }

    /*package*/ Row findEditingRow() {
        for (RowView ar : rows)
            if ((ar.row.table.getSelectedRow()!=-1 &&
                 ar.row.table.isCellEditable(
                            ar.row.table.getSelectedRow(),
                            ar.row.table.getSelectedColumn())) ||
                (ar.row.table.getEditorComponent() != null))
                return ar.row;
        return null;
    }

    /*package*/ RowPane instructionPane, dataPane;
    /*package*/ Vector<RowView> rows = new Vector<RowView>();
    /*package*/ int layoutMode;
    final MainWindow owner;
}

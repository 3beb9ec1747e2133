/*
 * Lays out the instruction rows and data rows as panes side by side, left to right. Every RowPanel
 * is kept in the rows list in the order it was added, so the panes can be rebuilt when the layout
 * mode changes. In mode 2 the data rows get their own pane. In any other mode dataPane refers to
 * the same object as instructionPane, which is why setEditable and setFontSize check for this
 * before acting twice. The width and height helpers measure the rows to size the split.
 */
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
        // These look-and-feel defaults are process-wide, so they affect every split pane created
        // afterwards, not just this panel.
        UIDefaults cfg = UIManager.getLookAndFeelDefaults();
        cfg.put("SplitPane.background",
                new ColorUIResource(UI.frameColor));
        cfg.put("SplitPaneDivider.border",new BorderUIResource(
                new CompoundBorder(new MatteBorder(1,0,1,0,
                                UI.frameColor.darker()),
                new MatteBorder(0,0,0,0,UI.frameColor))));
        setLayout(new BoxLayout(this,BoxLayout.LINE_AXIS));
        instructionPane = new RowPane(v);
        // Four nested borders: two dark 1-pixel lines around a 3-pixel frame-coloured band on the
        // left, plus 4 pixels above and 2 below in the window background colour. The same border
        // is repeated for the data pane here and in setLayoutMode.
        instructionPane.setBorder(new CompoundBorder(
                  new CompoundBorder(
                  new CompoundBorder(
                new MatteBorder(0,1,0,0,
                            UI.frameColor.darker()),
                new MatteBorder(0,3,0,0,
                            UI.frameColor)),
                new MatteBorder(0,1,0,0,
                              UI.frameColor.darker())),
                new MatteBorder(4,0,2,0,owner.getBackground())));
        dataPane = new RowPane(v);
        dataPane.setBorder(new CompoundBorder(
                  new CompoundBorder(
                  new CompoundBorder(
                new MatteBorder(0,1,0,0,
                              UI.frameColor.darker()),
                new MatteBorder(0,3,0,0,
                            UI.frameColor)),
                new MatteBorder(0,1,0,0,
                              UI.frameColor.darker())),
                new MatteBorder(4,0,2,0,owner.getBackground())));
        // Set directly instead of through setLayoutMode, because that method would do nothing
        // while layoutMode already matched.
        layoutMode = 2;
        instructionPane.setAlignmentY(Component.TOP_ALIGNMENT);
        dataPane.setAlignmentY(Component.TOP_ALIGNMENT);
        add(instructionPane);
        add(dataPane);
    }

    /*package*/ int preferredInstructionWidth() {
        int idw = 0;
        int iw = 0;
        // Keeps the width of one data row and one instruction row, and stops once both are
        // non-zero. A kind that is missing leaves its width at 0.
        for (RowPanel ar : rows) {
            if (ar.region.getMode()==SegmentKind.DATA)
                idw = ar.getPreferredSize().width;
            else if (ar.region.getMode()==SegmentKind.INSTRUCTIONS)
                iw = ar.getPreferredSize().width;
            if (idw!=0 && iw!=0)
                break;
        }
        // wdiff measures the instruction pane's border and padding around its row. A value outside
        // the open range 10..30 is replaced by 20; for example, a pane of 318 around a row of 300
        // gives 18.
        int wdiff = instructionPane.getPreferredSize().width - iw;
        if (!(wdiff>10 && wdiff<30))
            wdiff = 20;
        // The same padding is added for the data column only when a data row exists. With iw 300,
        // wdiff 18 and idw 250 the result is 586; with no data row it is 318.
        return iw + wdiff + idw + (idw>0 ? wdiff : 0);
    }

    /*package*/ int preferredHeight() {
        int idh = 0, ih = 0;
        for (RowPanel ar : rows)
            if (ar.region.getMode()==SegmentKind.DATA)
                idh += ar.getPreferredSize().height;
            else if (ar.region.getMode()==SegmentKind.INSTRUCTIONS)
                ih += ar.getPreferredSize().height;
        // When the panes are the same object, rows stack vertically and heights add up; when they
        // are separate, the taller column decides.
        int h = (instructionPane==dataPane) ?
                idh+ih : Math.max(idh,ih);
        int viewportHeight = getPreferredSize().height;
        int unusedHeight = viewportHeight - h;
        // Adding the unused gap back means the result equals the panel's own preferred height,
        // whatever h was.
        return h+unusedHeight;
    }

    /*package*/ void setLayoutMode(int mode) {
        // Asking for the current mode leaves the panes untouched.
        if (mode!=layoutMode) {
            layoutMode = mode;
            instructionPane.removeAll();
            dataPane.removeAll();
            // mode 2 keeps the data rows in a pane of their own
            if (layoutMode==2) {
                // A new pane is created and appended after instructionPane, so data rows appear to
                // its right.
                dataPane = new RowPane(owner);
                dataPane.setBorder(new CompoundBorder(
                          new CompoundBorder(
                          new CompoundBorder(
                        new MatteBorder(0,1,0,0,
                                      UI.frameColor.darker()),
                        new MatteBorder(0,3,0,0,
                                    UI.frameColor)),
                        new MatteBorder(0,1,0,0,
                                      UI.frameColor.darker())),
                        new MatteBorder(4,0,2,0,owner.getBackground())));
                dataPane.setAlignmentY(Component.TOP_ALIGNMENT);
                add(dataPane);
            } else {
                // dataPane is removed from this panel before being aliased, so only one pane stays
                // in the layout.
                remove(dataPane);
                dataPane = instructionPane;
            }
            // Rebuilds from rows so that the original order is kept inside each pane.
            for (int i = 0; i<rows.size(); i++) {
                RowPanel
                    ar = rows.get(i);
                if (ar.region.getMode()==SegmentKind.INSTRUCTIONS)
                    instructionPane.addRow(ar);
                else
                    dataPane.addRow(ar);
            }
            revalidate();
        }
    }

    /*package*/ void clearRows() {
        rows.clear();
        instructionPane.removeAll();
        dataPane.removeAll();
    }

    /*package*/ void addRow(RowPanel ar) {
        // New rows pick up the current font offset so they match rows already scaled; an offset of
        // 0 needs no adjustment.
        if (owner.fontScale.offset != 0) {
            ar.setScale(owner.fontScale.offset);
        }
        rows.add(ar);
        if (ar.region.getMode()==SegmentKind.INSTRUCTIONS)
            instructionPane.addRow(ar);
        else
            dataPane.addRow(ar);
    }

    /*package*/ void setEditable(boolean editable) {
        instructionPane.setEditable(editable);
        // Skipped when the panes are the same object, so each pane is changed only once.
        if (dataPane!=instructionPane)
            dataPane.setEditable(editable);
    }

    /*package*/ void setFontSize(int delta) {
        instructionPane.adjustFont(delta);
        // Same check as setEditable, so the font step is never applied twice to a shared pane.
        if (dataPane!=instructionPane)
            dataPane.adjustFont(delta);
    }

    /*package*/ TablePanel findEditingRow() {
        // Returns the first row, in insertion order, whose value table has a selected editable
        // cell or an open cell editor; returns null when no row matches.
        for (RowPanel ar : rows)
            if ((ar.valueView.table.getSelectedRow()!=-1 &&
                 ar.valueView.table.isCellEditable(
                            ar.valueView.table.getSelectedRow(),
                            ar.valueView.table.getSelectedColumn())) ||
                (ar.valueView.table.getEditorComponent() != null))
                return ar.valueView;
        return null;
    }

    /*package*/ RowPane instructionPane, dataPane;
    /*package*/ Vector<RowPanel> rows = new Vector<RowPanel>();
    /*package*/ int layoutMode;
    final MainWindow owner;
}

package ui.gui;

import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/* One column of region rows of the program area, stacked top to bottom */
/*package*/ class RowPane extends JPanel {
    /*package*/ RowPane(MainWindow v) {
        owner = v;
        setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
    }

    /*package*/ void addRow(RowPanel ar) {
        rows.add(ar);
        add(ar);
        revalidate();
    }

    @Override
    public void removeAll() {
        rows.clear();
        super.removeAll();
    }

    /*package*/ void setEditable(boolean editable) {
        for (RowPanel ar : rows) {
            ar.cellView.table.setEnabled(editable);
            ar.valueView.table.setEnabled(editable);
        }
    }

    /*package*/ void adjustFont(int delta) {
        for (RowPanel ar : rows)
            ar.setScale(delta);
        revalidate();
    }

    /*package*/ Vector<RowPanel> rows = new Vector<RowPanel>();
    final MainWindow owner;
}

/*
 * Panel that holds a titled EditableTable and its header inside a bordered box, sized to fit the
 * table plus fixed extra space. It listens for row changes in its table and recomputes its
 * preferred and maximum size each time, so layouts keep it at the table's height. With an
 * expanding column, only the width is allowed to grow.
 */
package ui.gui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;

class TablePanel extends JPanel implements RowListener {
    final EditableTable table;
    private final int extraHeight;
    private final int extraWidth;
    private final boolean hasExpandingColumn;
    
    public TablePanel(String title, MemoryTableModel model, MessageDisplay listener, List<ColumnSpec> columns) {
        super(new BorderLayout());
        // ... Label.
        JLabel label = new JLabel(title, SwingConstants.CENTER);
        label.setFont(UI.labelFont);
        add(label, BorderLayout.NORTH);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new CompoundBorder(new EmptyBorder(1, 1, 1, 1), new LineBorder(UI.borderColor, 1)));
        table = new EditableTable(model, listener, columns);
        table.addRowListener(this);
        table.setBackground(UI.backgroundColor);
        panel.add(table.getTableHeader(), BorderLayout.NORTH);
        panel.add(table, BorderLayout.CENTER);
        add(panel, BorderLayout.CENTER);
        // ... Consistently enforce the table's maximum height despite differences in preferred height from contents.
        boolean expanding = false;
        // A single expanding column is enough to let the panel's maximum width follow the table's
        // maximum width.
        for (ColumnSpec column : columns) if (column.isExpanding()) { expanding = true; break; }
        hasExpandingColumn = expanding;
        extraWidth = 3;
        // ... Room for the title label, a non-empty column header and the platform's header border.
        int height = label.getPreferredSize().height + 8;
        // Assumes at least one column and a String header value on the first column.
        if (!((String)table.getColumnModel().getColumns().nextElement().getHeaderValue()).trim().equals("")) height += 12;
        if (!UI.compact) height += UI.isMacOs ? 4 : 2;
        extraHeight = height;
        Dimension size = table.getPreferredSize();
        size.height += extraHeight;
        size.width += extraWidth;
        setPreferredSize(size);
        if (hasExpandingColumn) setMaximumSize(new Dimension(table.getMaximumSize().width, size.height)); else setMaximumSize(size);
    }
    
    void eraseHighlights(boolean all) {
        table.clearCellStates(all);
    }
    
    void adjustFont(int delta) {
        // Adjusts the font and row height by delta, then resizes the panel to match.
        table.adjustRowHeight(delta);
        updatePreferredSize();
    }
    
    /*  Recompute the panel's preferred and maximum size from the table's size.  */
    void updatePreferredSize() {
        Dimension size = table.getPreferredSize();
        size.height += extraHeight;
        size.width += extraWidth;
        setPreferredSize(size);
        // Must match the constructor's sizing so that later resizes keep the same extra space.
        if (hasExpandingColumn) setMaximumSize(new Dimension(table.getMaximumSize().width, size.height));
        else    setMaximumSize(size);
    }
    
    @Override public void onRowsChanged() { updatePreferredSize(); }
    public void onTableEvent(int result) {}
}

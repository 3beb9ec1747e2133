/*
 * Table panel that shows a program listing, one instruction per row, with breakpoint data joined
 * in through a composite model. The listing model is wrapped in a MemoryTableModel with no
 * repetition, and that model's column order must match the column specs chosen for the wide or
 * narrow layout. The panel registers itself with the listing, wires undo, row-click and
 * control-flow listeners into its table, and reports the listing's length to the listing listener.
 */
package ui.gui;

import java.util.Arrays;

import javax.swing.JComponent;

import unnamed.CompositeTableModel;
import unnamed.DataTable;
import unnamed.ListingTableModel;

class InstructionsPanel extends TablePanel implements unnamed.Executable {
    JComponent rowPane = null;
    final MainWindow view;
    CellPanel listener;
    DataTable source;
    
    /**
     * The title shows the listing's first address in hex, so a listing starting at 0x400 is titled
     * "Instructions - 400". The model shows fixed columns [5, 0], then repeating columns [1, 2, 3,
     * 4] in wide layout or [2, 3, 4] in narrow layout, with one repetition. Wide layout therefore
     * gives six local columns (source 5, 0, 1, 2, 3, 4), matched by six specs: breakpoint,
     * address, opcode, operand, comment and hex. Narrow layout drops source 1 and the opcode spec.
     * Any spec change needs the same change in the column lists.
     */
    InstructionsPanel(MainWindow v, ListingTableModel listing, CellPanel listener) {
        super(String.format("Instructions - %x", listing.getFirstAddress(), listing.getRowCount()),
               new MemoryTableModel(new CompositeTableModel(listing, new BreakpointTableModel(v, listing)), 0, listing.getRowCount(), 1, Arrays.asList(new Integer[]{5, 0}), UI.wideLayout ? Arrays.asList(new Integer[]{1, 2, 3, 4}) : Arrays.asList(new Integer[]{2, 3, 4}), null),
               v.statusBar,
               UI.wideLayout ? Arrays.asList(new ColumnSpec[]{new ViewCheckBox(UI.checkBoxBackground),
                                                                 new ViewLabel(0, 8, 4, 
                                                                               UI.addressFont,
                                                                               UI.addressColor,
                                                                               UI.cellBackground,
                                                                               new RadixFormat(Integer.class, "0x%x:", 16)),
                                                                 new ViewTextField(13, 2,
                                                                                   UI.opcodeFont,
                                                                                   UI.opcodeColor,
                                                                                   UI.cellBackground,
                                                                                   new PatternFormat(String.class, "%s")),
                                                                 new ViewTextField(8, 4,
                                                                                   UI.operandFont,
                                                                                   UI.operandColor,
                                                                                   UI.cellBackground,
                                                                                   new PatternFormat(String.class, "%s")),
                                                                 new ViewTextField(20, 2,
                                                                                   UI.commentFont,
                                                                                   UI.commentColor,
                                                                                   UI.cellBackground,
                                                                                   new PatternFormat(String.class, "%s")),
                                                                 new ViewTextField(-14, 2,
                                                                                   UI.hexFont,
                                                                                   UI.hexColor,
                                                                                   UI.cellBackground,
                                                                                   new PatternFormat(String.class, "%s"))}) :
                       Arrays.asList(new ColumnSpec[]{new ViewCheckBox(UI.checkBoxBackground),
                                                      new ViewLabel(0, 8, 4, 
                                                                    UI.addressFont,
                                                                    UI.addressColor,
                                                                    UI.cellBackground,
                                                                    new RadixFormat(Integer.class, "0x%x:", 16)),
                                                      new ViewTextField(8, 4,
                                                                        UI.operandFont,
                                                                        UI.operandColor,
                                                                        UI.cellBackground,
                                                                        new PatternFormat(String.class, "%s")),
                                                      new ViewTextField(26, 2,
                                                                        UI.commentFont,
                                                                        UI.commentColor,
                                                                        UI.cellBackground,
                                                                        new PatternFormat(String.class, "%s")),
                                                      new ViewTextField(-14, 2,
                                                                        UI.hexFont,
                                                                        UI.hexColor,
                                                                        UI.cellBackground,
                                                                        new PatternFormat(String.class, "%s"))}) );
        view = v;
        this.listener = listener;
        source = listing;
        // Registers this panel as a listener of the listing model it displays.
        source.addListener(this);
        // Undo edits from the table go to the view's shared undo listener; row clicks and cell
        // changes are handled by listeners that receive both this panel and the view.
        table.addUndoListener(v.undoManager);
        table.addMouseListener(new RowClickListener(this, v));
        table.addCellListener(new ControlFlowListener(this, v));
    }

    @Override public void execute() {
        // Passes the listing's current length, not a row index, to onRowChanged.
        listener.onRowChanged(source.getLength());
    }
    
    public void setWidth(int width) {
        // Column 5 in wide layout and column 4 in narrow layout is the last local column, which
        // the model maps to source column 4 in both layouts, the hex spec. The panel is resized
        // afterwards because the new width can change the table's preferred size.
        table.adjustColumnWidth(UI.wideLayout ? 5 : 4, width);
        updatePreferredSize();
    }
    
    JComponent getValueComponent() {
        // Uses the same layout-dependent index as setWidth, so both refer to the hex column's
        // spec component.
        return table.getColumnSpec(UI.wideLayout ? 5 : 4).getRendererComponent();
    }
}

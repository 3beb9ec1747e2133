/*
 * Lays out one memory region as a horizontal strip: the address cell panel, a one-pixel gap, then
 * a value view chosen by the region's mode. Instruction regions get an InstructionsPanel built
 * over the region as a listing model. Data regions get a DataRow. Later calls for activation,
 * scale, width and content are split between the two halves or cast back to the view type
 * chosen here.
 */
package ui.gui;

import java.awt.Dimension;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;

/** One region of memory: the address cells beside the instruction or data view. */
class RowPanel extends JPanel implements Activatable {
    unnamed.DataTable region;
    CellPanel cellView;
    TablePanel valueView;
    final MainWindow window;
    
    RowPanel (MainWindow window_, unnamed.DataTable region_) {
        super ();
        window = window_;
        region = region_;

        setLayout (new BoxLayout (this, BoxLayout.LINE_AXIS));
        // The last flag tells the cell panel whether this is an instruction region.
        cellView = new CellPanel (window, region.getFirstAddress (), region.getLength (), region.getMode () == unnamed.SegmentKind.INSTRUCTIONS);
        cellView.setAlignmentY (TOP_ALIGNMENT);
        add (cellView);

        // Minimum, preferred and maximum are all 1 by 0, so the filler keeps exactly one pixel
        // between the halves.
        Dimension discard = new Dimension (1, 0);
        add (new Box.Filler (discard, discard, discard));
        
        // the value view depends on the region's mode
        if (region.getMode () == unnamed.SegmentKind.INSTRUCTIONS) {
            valueView = new InstructionsPanel (window, (unnamed.ListingTableModel) region, cellView);
        } else {
            // Only INSTRUCTIONS and DATA are handled. Any other mode throws an AssertionError
            // carrying that mode.
            if (region.getMode () != unnamed.SegmentKind.DATA) {
                throw new AssertionError (region.getMode ());
            }
            
            valueView = new DataRow (window, region, cellView);
        }
        
        valueView.table.setRowSelectionAllowed (true);
        valueView.setAlignmentY (TOP_ALIGNMENT);
        add (valueView);
        setAlignmentX (LEFT_ALIGNMENT);
        
        // Every row shares the window's single highlighter.
        valueView.table.setHighlighter (window.highlighter);
    }
    
    /**
     * Activation reaches both halves: the cell panel directly and the value view through its
     * table.
     */
    public void setActive (boolean active_) {
        cellView.setActive (active_);
        valueView.eraseHighlights (active_);
    }

    /**
     * The same number goes to the cell panel's scale and to the value view's font.
     */
    void setScale (int n_) {
        cellView.setScale (n_);
        valueView.adjustFont (n_);
    }
    
    /**
     * The casts rely on the constructor having built the view type that matches the mode, which
     * does not change afterwards.
     */
    void setWidth (int width) {
        if (region.getMode () == unnamed.SegmentKind.INSTRUCTIONS) {
            ((InstructionsPanel) valueView).setWidth (width);
        } else {
            ((DataRow) valueView).setWidth (width);
        }
    }
    
    JComponent getContentComponent () {
        if (region.getMode () == unnamed.SegmentKind.INSTRUCTIONS) {
            return ((InstructionsPanel) valueView).getValueComponent ();
        } else {
            return ((DataRow) valueView).getValueComponent ();
        }
    }
    
    
}

/*
 * Builds the register display. For each bank in the simulation it makes a horizontal strip with an
 * optional name label and a vertical stack of tables. If the bank yields a register for the
 * machine, that stack has current-instruction and label rows above the register table. Every table
 * goes into valueViews, which activation, font size and scroll increments go through.
 * Separators between banks are kept in their own list.
 */
package ui.gui;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

import unnamed.ByteNumber;
import unnamed.MachineState;
import unnamed.Register;
import unnamed.RegisterBank;
import unnamed.WideNumber;

/* Shows one table per register bank, stacked vertically, with separators between the banks when labels are shown. */
class RegisterPanel extends JPanel implements Scrollable, Activatable {
    Vector <TablePanel> valueViews = new Vector <TablePanel> ();
    Vector <JPanel> separators = new Vector <JPanel> ();
    
    final MainWindow window;
    
    RegisterPanel (MainWindow window_) {
        super ();
        window = window_;
        setLayout (new BoxLayout (this, BoxLayout.PAGE_AXIS));

        for (final unnamed.RegisterBank group: window.simulation.registerBanks) {
            JPanel region = new JPanel ();
            region.setLayout (new BoxLayout (region, BoxLayout.LINE_AXIS));
            region.setAlignmentY (TOP_ALIGNMENT);
            region.setAlignmentX (LEFT_ALIGNMENT);

            if (UI.showLabels) {
                JLabel label = new JLabel (group.getName ());
                label.setHorizontalAlignment (SwingConstants.LEFT);
                label.setFont (UI.headerFont);
                label.setAlignmentY (0);
                Dimension preferredSize = label.getPreferredSize ();
                // The label's preferred width is fixed at 13 so each name column lines up whatever
                // the bank's name is.
                Dimension alwaysSize = new Dimension (13, preferredSize.height);
                label.setPreferredSize (alwaysSize);

                final JPanel labelPanel = new JPanel (new GridLayout ());
                labelPanel.add (label);
                labelPanel.setBorder (new EmptyBorder (0, 2, 0, 0));
                // 13 for the label plus the 2-pixel left border gives the fixed strip width of 15.
                Dimension wholeLabelWidth = new Dimension (15, labelPanel.getPreferredSize ().height);
                labelPanel.setMinimumSize (wholeLabelWidth);
                labelPanel.setMaximumSize (wholeLabelWidth);
                labelPanel.setAlignmentY (TOP_ALIGNMENT);
                labelPanel.setAlignmentX (LEFT_ALIGNMENT);
                region.add (labelPanel);
            }

            JPanel rows = new JPanel ();
            rows.setLayout (new BoxLayout (rows, BoxLayout.PAGE_AXIS));
            rows.setAlignmentY (TOP_ALIGNMENT);
            rows.setAlignmentX (LEFT_ALIGNMENT);
            // A non-null register here makes this bank carry the current-instruction rows and
            // drops the bank name from the unlabelled table's title.
            final Register currentInstruction = group.getRegister (MachineState.CURRENT_ADDRESS_NAME);
            TablePanel valueView;
            // With labels, registers are laid out in two columns, so the row count is rounded up.
            // For example, 5 registers give (5 + 1) / 2 = 3 rows, with the last row half empty.
            // Each value field formats by the value's class, e.g. Integer as eight zero-padded hex
            // digits and Long in decimal.
            if (UI.showLabels) {
                // two register columns per row
                valueView = new TablePanel ("", new MemoryTableModel (group, 0, (group.getRowCount () + 1) / 2, 2, null,
                                Arrays.asList (0, 1), Arrays.asList ("", "", "", "")), window.statusBar,
                            Arrays.asList (new ViewLabel (0, -3, 4, UI.labelFont,
                                    UI.labelColor, null, new PatternFormat (String.class, "%s:")),
                            new ViewTextField (8, 2,
                                    UI.valueFont, null, null, Arrays.asList (
                                    new RadixFormat (Integer.class, "%08x", 16), new RadixFormat (Long.class, "%d", 10),
                                    new RadixFormat (ByteNumber.class, "%01x", 16), new RadixFormat (Byte.class, "%02x", 16),
                                    new RadixFormat (Short.class, "%03x", 16), new PairFormat (WideNumber.class, "%04x %08x", 16))),
                            new ViewLabel (0, -3, 4, UI.labelFont, UI.labelColor, null,
                                    new PatternFormat (String.class, "%s:")),
                            new ViewTextField (8, 2,
                                    UI.valueFont, null, null, Arrays.asList (new RadixFormat (Integer.class, "%08x", 16),
                                    new RadixFormat (Long.class, "%d", 10), new RadixFormat (ByteNumber.class, "%01x", 16),
                                    new RadixFormat (Byte.class, "%02x", 16), new RadixFormat (Short.class, "%03x", 16),
                                    new PairFormat (WideNumber.class, "%04x %08x", 16)))));
            } else {
                // Without labels, each register gets its own row in a single column.
                valueView = new TablePanel (currentInstruction != null ? "" : group.getName (),
                            new MemoryTableModel (group, 0, group.getRowCount (), 1, null,
                                Arrays.asList (0, 1), null),
                            window.statusBar,
                            Arrays.asList (new ViewLabel (0, -10, 4, UI.labelFont,
                            UI.labelColor, null, new PatternFormat (String.class, "%s:")),
                            new ViewTextField (13, 2,
                            UI.valueFont, null, null, Arrays.asList (
                                    new RadixFormat (Integer.class, "%08x", 16),
                                    new RadixFormat (Long.class, "%d", 10), new RadixFormat (ByteNumber.class, "%01x", 16),
                                    new RadixFormat (Byte.class, "%02x", 16), new RadixFormat (Short.class, "%03x", 16),
                                    new PairFormat (WideNumber.class, "%04x %08x", 16)))));
            }

            // Taken from the register table so the rows above it can be sized 3 pixels narrower
            // than the table.
            int maxWidth = valueView.getPreferredSize ().width;
            if (currentInstruction != null) {
                CurrentInstructionRow currentRow = new CurrentInstructionRow (window, "", maxWidth - 3, currentInstruction);
                rows.add (currentRow);
                valueViews.add (currentRow);
                if (! UI.hideRowLabels) {
                    LabelRow labelRow = new LabelRow (window, maxWidth - 3, currentInstruction);
                    rows.add (labelRow);
                    valueViews.add (labelRow);
                }
                
            }
            
            // Added after the optional rows, so valueViews runs top to bottom: current
            // instruction, label row, table.
            valueViews.add (valueView);
            rows.add (valueView);
            
            region.add (rows);
            add (region);

            // separator after every bank but the last
            if (UI.showLabels && window.simulation.registerBanks.lastIndexOf (group) != window.simulation.registerBanks.size () - 1) {
                JPanel spacer = new JPanel ();
                spacer.setBorder (new CompoundBorder (
                    new MatteBorder (1, 0, 1, 0, window.getBackground ()),
                    new CompoundBorder (
                    new MatteBorder (1, 0, 0, 0, UI.borderColor.darker ()),
                        new MatteBorder (0, 0, 0, 0, UI.borderColor))));
                // The height 3 matches the border's insets: 1 + 1 at the top from the outer and
                // darker lines, plus 1 at the bottom.
                spacer.setPreferredSize (new Dimension (spacer.getPreferredSize ().width, 3));
                add (spacer);
                spacer.setAlignmentX (LEFT_ALIGNMENT);
                separators.add (spacer);
            }
        }
        for (TablePanel panel: valueViews) {
            panel.table.setHighlighter (window.highlighter);
        }
    }
    
    /**
     * Reaches every table, including the current-instruction and label rows.
     */
    public void setActive (boolean active_) {
        for (TablePanel panel: valueViews) {
            panel.eraseHighlights (active_);
        }
    }
    
    void setScale (int n_) {
        for (TablePanel panel: valueViews) {
            panel.adjustFont (n_);
        }
    }
    
    public Dimension getPreferredScrollableViewportSize () {
        return getPreferredSize ();
    }

    public int getScrollableBlockIncrement (Rectangle visibleRect_, int orientation_, int direction_) {
        // Delegates to the first view added. That is the first bank's current-instruction row when
        // it has one, otherwise its table. With no banks the list is empty and get (0) throws.
        return valueViews.get (0).table.getScrollableBlockIncrement (visibleRect_, orientation_, direction_);
    }

    public boolean getScrollableTracksViewportHeight () {
        return false;
    }

    /**
     * Tracking width but not height stretches the panel to the viewport's width and leaves
     * vertical scrolling to the viewport.
     */
    public boolean getScrollableTracksViewportWidth () {
        return true;
    }

    public int getScrollableUnitIncrement (Rectangle visibleRect_, int orientation_, int direction_) {
        return valueViews.get (0).table.getScrollableUnitIncrement (visibleRect_, orientation_, direction_);
    }
}

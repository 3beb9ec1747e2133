package ui.gui;

import javax.swing.JComponent;

/** A highlight drawn on a cell component. */
interface Effect {
    void saveState(JComponent c);
    void restoreState(JComponent c);
    void applyHighlight(boolean left, boolean right, double alpha, JComponent c);
}

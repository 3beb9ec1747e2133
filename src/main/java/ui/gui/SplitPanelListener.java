package ui.gui;

import java.awt.Component;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.HierarchyBoundsListener;
import java.awt.event.HierarchyEvent;

import javax.swing.JViewport;

/* Puts the data rows beside the instruction rows when there is room for both, else below them */
/*package*/ class SplitPanelListener extends ComponentAdapter
        implements HierarchyBoundsListener {
    /*package*/ SplitPanelListener(SplitPanel p) {
        panel = p;
        // a viewport holding the panel never makes it narrower than it wants, so watch the viewport too
        panel.addHierarchyBoundsListener(this);
    }

    @Override
    public void componentResized(ComponentEvent e) {
        Component room = panel.getParent() instanceof JViewport ?
            panel.getParent() : panel;
        panel.setLayoutMode(room.getWidth()>=panel.preferredInstructionWidth() ? 2 : 1);
    }

    public void ancestorResized(HierarchyEvent e) {
        componentResized(null);
    }

    public void ancestorMoved(HierarchyEvent e) {
    }

    final SplitPanel panel;
}

/*
 * Passes on only first-column control-flow accesses. It finds, once, the row pane of the main
 * split panel that holds the owning instruction panel, then reports that group and the access
 * row to the animator.
 */
package ui.gui;

import java.util.ArrayList;

/** Passes control-flow accesses of an instruction panel on to the animator. */
class ControlFlowListener implements AccessListener {
    final MainWindow window;
    final InstructionsPanel owner;
    
    ControlFlowListener (InstructionsPanel owner_, MainWindow window_) {
        owner = owner_;
        window = window_;
    }
    
    public void onAccessEvent (AccessType access, int row, int column, int span) {
        if (column != 1 || access != AccessType.CURSOR_SET) {
            return;
        }
            // The search runs only while owner.rowPane is null, so later events reuse the cached
            // group. If both groups held the panel, the bottom one would win.
            if (owner.rowPane == null) {
            // find the row group that holds this panel
            SplitPanel splitter = window.splitPanel;
            ArrayList <RowPane> groups = new ArrayList <RowPane> ();
            groups.add (splitter.instructionPane);
            groups.add (splitter.dataPane);
            for (RowPane group: groups) {
                for (RowPanel rowView: group.rows) {
                    if (rowView.valueView == owner) {
                        owner.rowPane = group;
                    }
                }
            }
        }
        assert owner.rowPane != null;
        // saveState must come before putState. It keeps the group's previous state, which putState
        // then replaces with this address.
        if (owner.view.running) {
            owner.view.animator.saveState (owner.rowPane);
        }
        
        owner.view.animator.putState (owner.rowPane, owner.table, row);
    }
}

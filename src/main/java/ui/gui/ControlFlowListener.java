/*
 * Passes on only first-stamp control-flow accesses. It finds, once, the row group of the main
 * split pane that holds the owning instruction panel, then reports that group and the access
 * address to the animator.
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
    
    public void onAccessEvent (AccessType access, int address, int stamp, int value) {
        if (stamp != 1 || AccessKind.toAccessKind (access) != AccessKind.CONTROL_FLOW) {
            return;
        }
            // The search runs only while owner.component is null, so later events reuse the cached
            // group. If both groups held the panel, the bottom one would win.
            if (owner.component == null) {
            // find the row group that holds this panel
            SplitPane splitter = owner.view.mainArea.splitter.split;
            ArrayList <RowGroup> groups = new ArrayList <RowGroup> ();
            groups.add ((RowGroup) splitter.getTopComponent ());
            groups.add ((RowGroup) splitter.getBottomComponent ());
            for (RowGroup group: groups) {
                for (RowPanel rowView: group.rows) {
                    if (rowView.valueView == owner) {
                        owner.component = group;
                    }
                }
            }
        }
        assert owner.component != null;
        // saveState must come before putState. It keeps the group's previous state, which putState
        // then replaces with this address.
        if (owner.view.running) {
            owner.view.animator.saveState (owner.component);
        }
        
        owner.view.animator.putState (owner.component, owner.table, address);
    }
}

/*
 * Ignores accesses whose column is not 1 or that carry no access type. The rest go to the
 * animator as memory animations on the owner's table, always with name column 0.
 */
package ui.gui;

/** Starts a memory animation for each access of a known kind. */
class MemoryAccessListener implements AccessListener {
    final MainWindow window;
    final CellPanel owner;
    
    MemoryAccessListener (CellPanel owner_, MainWindow window_) {
        owner = owner_;
        window = window_;
    }
    
    public void onAccessEvent (AccessType access, int row, int column, int span) {
        if (column != 1 || access == null) {
            return;
        }
        
        window.animator.startAnimation (AnimationKind.MEMORY, access, owner.table, 0, row, column, span);
    }
}

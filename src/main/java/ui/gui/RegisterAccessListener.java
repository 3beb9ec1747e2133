/*
 * Hands every first-column register access to the animator as a register animation on the owner's
 * table, name column 0. Only the column filters here; the access type is passed on without further
 * checks.
 */
package ui.gui;

/** Starts a register animation for each register access. */
class RegisterAccessListener implements AccessListener {
    final MainWindow window;
    final TablePanel owner;
    
    RegisterAccessListener (TablePanel owner_, MainWindow window_) {
        owner = owner_;
        window = window_;
    }
    
    public void onAccessEvent (AccessType access, int row, int column, int span) {
        if (column != 1) {
            return;
        }
        
        window.animator.startAnimation (AnimationKind.REGISTER, access, owner.table, 0, row, column, span);
    }
}

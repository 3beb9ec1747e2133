/*
 * Hands every first-stamp register access to the animator as a register animation on the owner's
 * table, component 0. Only the stamp filters here; the access type is passed on without further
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
    
    public void onAccessEvent (AccessType access, int address, int stamp, int value) {
        if (stamp != 1) {
            return;
        }
        
        window.animator.startAnimation (AnimationKind.REGISTER, access, owner.table, 0, address, stamp, value);
    }
}

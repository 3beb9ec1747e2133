/*
 * Runs several animations side by side. Each tick advances every child still in the list, calls
 * onStop on and removes each child that reports it is finished, and reports the group as finished
 * only once the list is empty.
 */
package ui.gui;

import java.util.Iterator;
import java.util.Vector;

// Plays its animations side by side until the last one ends.
class AnimationGroup extends AnimationListener {
    private final Vector<AnimationListener> active = new Vector<AnimationListener>();

    AnimationGroup(Animator animator) {
        super(animator);
    }

    void add(AnimationListener child) {
        this.active.add(child);
    }

    @Override
    boolean advance() {
        final Iterator<AnimationListener> iter = this.active.iterator();
        while (iter.hasNext()) {
            final AnimationListener child = iter.next();
            // Removing through the iterator keeps the loop valid while finished children are
            // dropped mid-pass.
            if (!child.advance()) {
                child.onStop();
                iter.remove();
            }
        }
        return !this.active.isEmpty();
    }

    @Override
    public void stop() {
        // Each unfinished child is stopped as well, then the list is emptied, so any later advance
        // returns false at once.
        super.stop();
        for (AnimationListener child : this.active)
            child.stop();
        this.active.clear();
    }
}

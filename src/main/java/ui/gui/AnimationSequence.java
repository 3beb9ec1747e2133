/*
 * Chains animations by index. Only the child at current advances. When that child reports it is
 * finished, its onStop runs and the next child is tried in the same tick, so a one-frame child
 * does not leave an empty frame.
 */
package ui.gui;

import java.util.Vector;

// Plays its animations one after another, one frame per tick.
class AnimationSequence extends AnimationListener {
    final Vector<AnimationListener> children = new Vector<AnimationListener>();
    int current = 0;

    AnimationSequence(Animator animator) {
        super(animator);
    }

    void add(AnimationListener child) {
        this.children.add(child);
    }

    @Override
    boolean advance() {
        while (this.current < this.children.size()) {
            final AnimationListener child = this.children.get(this.current);
            if (child.advance())
                return true;
            child.onStop();
            this.current++;
        }
        return false;
    }

    @Override
    public void stop() {
        super.stop();
        // Only the child in progress is stopped; children after it never started, and current is
        // not rewound here.
        if (this.current < this.children.size())
            this.children.get(this.current).stop();
    }
}

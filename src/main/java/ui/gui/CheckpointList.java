package ui.gui;

// The animations that run last in the animation closing a step.
class CheckpointList extends AnimationSequence {
    CheckpointList(Animator animator) {
        super(animator);
    }

    boolean hasChanges() {
        return !this.children.isEmpty();
    }

    // Rewinds the list so the next step plays it again.
    void reset() {
        this.current = 0;
    }

    void discardAll() {
        this.children.clear();
        this.current = 0;
    }
}

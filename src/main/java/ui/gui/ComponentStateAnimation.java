package ui.gui;

import javax.swing.JComponent;

// Brings a component from its saved state to its latest one: scrolls the latest row into view.
class ComponentStateAnimation extends AnimationListener {
    private final SavedState to;

    ComponentStateAnimation(Animator animator, JComponent component, SavedState from, SavedState to) {
        super(animator);
        this.to = to;
    }

    @Override
    boolean advance() {
        this.to.table.scrollRectToVisible(this.to.table.getCellRect(this.to.row, 0, true));
        return false;
    }
}

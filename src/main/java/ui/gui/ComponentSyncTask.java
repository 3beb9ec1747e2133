/*
 * Animates each component whose state was saved on to its latest state, gathering all the
 * animations into one sequence. That sequence becomes the task's listener only after it is fully
 * built.
 */
package ui.gui;

import java.util.Iterator;

import javax.swing.JComponent;

class ComponentSyncTask extends EventDispatchTask {
    final Animator animator;

    ComponentSyncTask(Animator animator) {
        super(animator);
        this.animator = animator;
    }

    @Override
    public void run() {
        final AnimationSequence nested = new AnimationSequence(this.animator);
        final Iterator<JComponent> iter =
                this.animator.savedStates.keySet().iterator();
        while (iter.hasNext()) {
            final JComponent component = iter.next();
            final SavedState state = this.animator.savedStates.get(component);
            final SavedState finalState =
                    this.animator.latestStates.get(component);
            // A component is skipped unless it has both a saved and a latest state, so a
            // missing entry in either map never fails.
            if (state != null && finalState != null)
                nested.add(new ComponentStateAnimation(this.animator, component, state,
                                                          finalState));
        }

        setListener(nested);
    }
}

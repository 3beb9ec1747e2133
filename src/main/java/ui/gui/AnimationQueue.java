package ui.gui;

import java.util.Vector;

// The cells waiting to be faded out and updated at the end of a step.
@SuppressWarnings("serial")
class AnimationQueue extends Vector<AnimatedCell> {
    AnimationQueue(Animator app) {
    }
}

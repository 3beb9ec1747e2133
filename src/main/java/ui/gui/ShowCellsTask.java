/*
 * Builds the animation that closes out a step. After a hold, every queued cell fades out while
 * being updated, one cell after another, and the checkpoints run at the end. play resets the
 * shared animator state, including the queue, caches and scroll offset, after the superclass
 * play returns.
 */
package ui.gui;

import java.awt.Point;

// After a hold, fades out the queued cells, then runs the checkpoints.
class ShowCellsTask extends EventDispatchTask {
    final Animator animator;

    ShowCellsTask(Animator animator) {
        super(animator);
        this.animator = animator;
    }

    @Override
    public void run() {
        // Hold before starting the fade.
        try {
            // The hold delay is scaled to 16 ms per unit. An interrupt just starts the fade early.
            Thread.sleep(16 * this.animator.toScreenUnits(Unit.HOLD));
        } catch (InterruptedException e) {}

        final AnimationSequence task = new AnimationSequence(this.animator);
        setListener(task);

        // The queue is iterated under its own lock while it is copied into the sequence.
        synchronized (this.animator.animationQueue) {
            for (AnimatedCell cell : this.animator.animationQueue) {
                final AnimationGroup highlightEvent = new AnimationGroup(this.animator);
                final FadeOutAnimation fadeCell = new FadeOutAnimation(this.animator, cell,
                                                          this.animator.toScreenUnits(Unit.FADE_OUT));

                // Fade and update sit in one group so they run together for a cell; the groups
                // themselves run in queue order.
                highlightEvent.add(fadeCell);
                highlightEvent.add( new CellUpdateAnimation(this.animator,
                                                        cell));
                task.add(highlightEvent);
            }
        }

        // The checkpoints run last.
        task.add(this.animator.checkpoints);
    }

    @Override
    public void play() {
        super.play();

        this.animator.checkpoints.reset();

        this.animator.animationQueue.clear();
        // A new Point is made so that later scrolling does not modify the shared static
        // offsetPoint.
        this.animator.scrollOffset = new Point(Animator.offsetPoint);

        // Always clear the hover task's cache when starting a new animation.
        this.animator.valueCache.clear();
        // Clearing valueCache lets ValueTooltipTask show one memory tooltip per row again.
        this.animator.savedStates.clear();
    }

    @Override
    public void stop() {
        // resume() always runs before super.stop().
        resume();
        super.stop();
    }
}

/*
 * Drives one animated shape frame by frame and paints it onto an animation layer. Each frame steps
 * both the shape and its color source. On the first frame the animation installs itself as the
 * layer's painter, and every frame marks the shape's bounds dirty so the layer repaints. onStop
 * uninstalls the painter, dirties the bounds once more so the last frame is erased, and drops the
 * layer.
 */
package ui.gui;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;

// Steps a morphable shape and its color, painting the result onto a layer.
class ShapeAnimation extends AnimationListener implements ShapePainter {
    private AnimationLayer layer;
    final Morphable cellShape;
    private final ColorMorph colorSource;

    private final int steps;
    private int step = 0;
    private final Rectangle2D.Double clipBounds = new Rectangle2D.Double();

    ShapeAnimation(Animator animator, AnimationLayer layer, final Morphable cellShape,
                          final ColorMorph colorSource) {
        this(animator, layer, cellShape, colorSource, 0);
    }

    ShapeAnimation(Animator animator, AnimationLayer layer, final Morphable cellShape,
                          final ColorMorph colorSource, int steps) {
        super(animator);

        this.layer = layer;
        this.cellShape = cellShape;
        this.colorSource = colorSource;

        // The frame count is the largest of the requested steps and the two sources' own counts;
        // for example, 0 requested with a shape of 4 steps and a color of 6 gives 6.
        this.steps = Math.max(steps,
                              Math.max(this.cellShape.getSteps(),
                                       this.colorSource.getStepCount()));
    }

    /**
     * Plays frames 0 through steps inclusive, steps + 1 in all. With steps 2, the third call draws
     * frame 2 and already returns false, and that false is what ends the timer loop.
     */
    @Override
    boolean advance() {
        if (step <= steps) {
            setStep(step);
            step++;
        }

        return step <= steps;
    }

    void setStep(final int step) {
        this.cellShape.setProgress(this.step);
        this.colorSource.setStep(this.step);
        if (this.layer != null) {
            // On the first frame, register as the layer's painter.
            if (step == 0)
                this.layer.setPainter(this);
            this.layer.addDirtyRegions(this.cellShape.getDirtyRegions());
        }
    }

    AnimationLayer getLayer() {
        return this.layer;
    }

    public void onStop() {
        super.onStop();
        if (this.layer != null) {
            this.layer.setPainter(null);
            this.layer.addDirtyRegion(this.cellShape.getBounds());
            // Nulling the layer makes a second onStop a no-op, such as the one stop() runs after
            // super.stop().
            this.layer = null;
        }
    }

    public void stop() {
        super.stop();
        this.onStop();
    }

    public void paint(Graphics2D g) {
        // Valid only while the layer is set, between the first frame and onStop. The translation
        // maps the shape's coordinates into the layer's local space.
        g.translate(-this.layer.getOffsetX(), -this.layer.getOffsetY());
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                           RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(this.colorSource.getColor());
        // The clip rectangle is a reused field, filled in place each frame instead of allocated
        // anew.
        g.clip(this.cellShape.fillBounds(this.clipBounds));
        g.fill(cellShape);
    }
}

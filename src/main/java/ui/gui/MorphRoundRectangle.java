/*
 * Works like the plain morphing rectangle, but also moves the corner arc width and height step by
 * step. setProgress clamps the step to the range's end, copies target exactly at the last step and
 * skips work when the step is unchanged. Otherwise it sets every field to source plus step times
 * delta. It then shifts the padded bounds into the previous-bounds slot. getDirtyRegions returns a
 * reused one-element union list when the boxes overlap, or the reused pair otherwise.
 */
package ui.gui;

import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

class MorphRoundRectangle
    extends RoundRectangle2D.Double implements Morphable {

    private final RoundRectangle2D.Double source;
    private final RoundRectangle2D.Double target;
    /**
     * Used only as a holder for six per-step increments, not as a shape, e.g. an arc going from 0
     * to 8 over 4 steps has an increment of 2.
     */
    private final RoundRectangle2D.Double delta;
    private final int steps;
    private int progress = 0;
    private final Rectangle2D scratch = new Rectangle2D.Double();
    private final Rectangle2D prevBounds;
    private final Rectangle2D currBounds;
    private final ArrayList<Rectangle2D> intersectingDirty
        = new ArrayList<Rectangle2D>();
    private final ArrayList<Rectangle2D> disjointDirty
        = new ArrayList<Rectangle2D>();

    MorphRoundRectangle(RoundRectangle2D.Double source,
                                   RoundRectangle2D.Double target,
                                   int steps) {
        super(source.x, source.y,
            source.width, source.height,
            source.arcwidth, source.archeight);
        assert steps > 0;
        this.steps = steps;
        this.source = source;
        this.target = target;
        this.delta = new RoundRectangle2D.Double(
            (this.target.x - source.x) / this.steps,
            (this.target.y - source.y) / this.steps,
            (this.target.width - source.width) / this.steps,
            (this.target.height - source.height) / this.steps,
            (this.target.arcwidth - source.arcwidth) / this.steps,
            (this.target.archeight - source.archeight) / this.steps);
        // Both boxes hold the unpadded source bounds until the first setProgress pads them.
        prevBounds = this.getBounds2D();
        this.currBounds = this.getBounds2D();
        intersectingDirty.add(scratch);
        disjointDirty.add(prevBounds);
        disjointDirty.add(currBounds);
    }

    MorphRoundRectangle(RoundRectangle2D.Double source) {
        this(source, source, 1);
    }

    @Override
    public int getSteps() {
        return this.steps;
    }

    @Override
    public void setProgress(int steps) {
        if (steps > this.steps) {
            steps = this.steps;
        }
        // Snapping at the last step makes the final arcs and size match target exactly despite
        // fractional increments.
        if (steps == this.steps) {
            this.setRoundRect(target.x, target.y,
                target.width, target.height,
                target.arcwidth, target.archeight);
        } else if (steps != progress) {
            this.setRoundRect(
                source.x + (delta.x * steps),
                source.y + (delta.y * steps),
                source.width + (delta.width * steps),
                source.height + (delta.height * steps),
                source.arcwidth + (delta.arcwidth * steps),
                source.archeight + (delta.archeight * steps));
        }
        // Always recorded, even when the shape was not recomputed, so a later call with the same
        // step skips the work again.
        progress = steps;
        prevBounds.setRect(currBounds);
        // The stored box is one unit larger on each side than the shape, e.g. (0,0,20,10) becomes
        // (-1,-1,22,12).
        currBounds.setRect(this.x - 1, this.y - 1, this.width + 2, this.height + 2);
    }

    @Override
    public List<Rectangle2D> getDirtyRegions() {
        // The union is computed into scratch on each call, so the list stays valid only until the
        // next call.
        if (currBounds.intersects(prevBounds)) {
            scratch.setRect(prevBounds);
            scratch.add(currBounds);
            return intersectingDirty;
        } else {
            return disjointDirty;
        }
    }

    @Override
    public Morphable copy() {
        // The copy is a fixed one-step morph holding the target shape and arcs.
        return new MorphRoundRectangle(target);
    }

    @Override
    public Rectangle2D.Double fillBounds(Rectangle2D.Double destination)
    {
        // Only the rectangular frame is copied; the arcs do not affect the reported bounds.
        destination.x = this.x;
        destination.y = this.y;
        destination.width = this.width;
        destination.height = this.height;
        return destination;
    }
}

/*
 * Moves a rectangle's x, y, width and height in a straight line from source to target over a fixed
 * number of steps, and snaps exactly to target at the last step. Each setProgress moves the last
 * bounds into prevBounds and stores the new shape, padded by one unit on every side, in
 * currBounds. getDirtyRegions then returns one union rectangle when the old and new boxes overlap,
 * or both boxes when they are apart. The returned lists and their rectangles are reused, so each
 * call overwrites them.
 */
package ui.gui;

import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

class MorphRectangle extends Rectangle2D.Double implements Morphable {

    private final Rectangle2D.Double source;
    private final Rectangle2D.Double target;
    private final Rectangle2D.Double delta;
    private final int steps;
    /**
     * The last step applied, so a repeated step skips recomputing the shape.
     */
    private int progress = 0;
    /**
     * Holds the union of prevBounds and currBounds and is the only member of intersectingDirty.
     */
    private final Rectangle2D scratch = new Rectangle2D.Double();
    private final Rectangle2D prevBounds;
    private final Rectangle2D currBounds;
    private final ArrayList<Rectangle2D> intersectingDirty
        = new ArrayList<Rectangle2D>();
    private final ArrayList<Rectangle2D> disjointDirty
        = new ArrayList<Rectangle2D>();

    MorphRectangle(Rectangle2D.Double source,
                              Rectangle2D.Double target,
                              int steps) {
        super(source.x, source.y, source.width, source.height);
        assert steps > 0;
        this.steps = steps;
        this.source = source;
        this.target = target;
        this.delta = new Rectangle2D.Double(
            (this.target.x - source.x) / this.steps,
            (this.target.y - source.y) / this.steps,
            (this.target.width - source.width) / this.steps,
            (this.target.height - source.height) / this.steps);
        // Both boxes start as the unpadded source bounds and get the one-unit padding only after
        // the first setProgress.
        this.prevBounds = this.getBounds2D();
        this.currBounds = this.getBounds2D();
        intersectingDirty.add(scratch);
        disjointDirty.add(prevBounds);
        disjointDirty.add(currBounds);
    }

    MorphRectangle(Rectangle2D.Double source) {
        this(source, source, 1);
    }

    // Builds a bar of the given thickness that grows from start along a
    // horizontal or vertical line up to end.
    static MorphRectangle create(Point2D.Double start,
                                            Point2D.Double end,
                                            int size,
                                            int steps) {
        double dx = end.x - start.x;
        double dy = end.y - start.y;
        assert dx == 0 || dy == 0;
        double startWidth, endWidth, startHeight, endHeight;
        // Positive dy or dx sets end back to start, which overwrites the caller's point, so the
        // bar grows down or right from start. A negative delta keeps end as the origin, so the bar
        // grows up or left with its far edge fixed at start. For example, start (10,10), end
        // (10,40) and size 4 give source (10,10,4,0) and target (10,10,4,30). When both deltas are
        // zero, the vertical branch yields a zero-height bar.
        if (dx == 0) {
            if (dy > 0) {
                end.x = start.x;
                end.y = start.y;
            }
            startWidth = size;
            endWidth = size;
            startHeight = 0.0;
            endHeight = Math.abs(dy);
        } else {
            if (dx > 0) {
                end.x = start.x;
                end.y = start.y;
            }
            startWidth = 0.0;
            endWidth = Math.abs(dx);
            startHeight = size;
            endHeight = size;
        }
        Rectangle2D.Double source = new Rectangle2D.Double(start.x, start.y, startWidth, startHeight);
        Rectangle2D.Double destination = new Rectangle2D.Double(end.x, end.y, endWidth, endHeight);
        return new MorphRectangle(source, destination, steps);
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
        // The last step copies target directly, so fractional deltas cannot drift. For example, x
        // going from 0 to 10 over 3 steps gives 6.666… at step 2 and exactly 10 at step 3.
        if (steps == this.steps) {
            this.setRect(target.x, target.y, target.width, target.height);
        } else if (steps != progress) {
            this.setRect(
                source.x + (delta.x * steps),
                source.y + (delta.y * steps),
                source.width + (delta.width * steps),
                source.height + (delta.height * steps));
        }
        progress = steps;
        prevBounds.setRect(currBounds);
        // Padding, e.g. a shape (5,5,10,10) records (4,4,12,12).
        currBounds.setRect(this.x - 1, this.y - 1, this.width + 2, this.height + 2);
    }

    @Override
    public List<Rectangle2D> getDirtyRegions() {
        // When the boxes overlap, one union box is repainted instead of two overlapping ones.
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
        // The copy is a fixed one-step morph holding the target rectangle.
        return new MorphRectangle(target);
    }

    @Override
    public Rectangle2D.Double fillBounds(Rectangle2D.Double destination)
    {
        // Copies the unpadded current shape, not the padded dirty box.
        destination.x = this.x;
        destination.y = this.y;
        destination.width = this.width;
        destination.height = this.height;
        return destination;
    }
}

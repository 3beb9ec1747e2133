/*
 * Moves a polygon's vertices in a straight line from source to target over a fixed number of
 * steps, with rounding to whole pixels. setProgress rebuilds every vertex from precomputed
 * per-step offsets. It also copies the old bounding box into previous and recomputes bounds.
 * getDirtyRegions returns both boxes as the areas to repaint. Source and target need the same
 * vertex count. The bounds getters read the cached box instead of Polygon's own.
 */
package ui.gui;

import java.awt.Polygon;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

class MorphPolygon extends Polygon implements Morphable {

    
    private final Polygon source;
    private final Polygon target;
    private final Point2D.Double[] offsets;
    private final int steps;
    private final Rectangle2D.Double bounds = new Rectangle2D.Double();
    private final Rectangle2D.Double previous = new Rectangle2D.Double();
    private final List<Rectangle2D> dirtyRegions
        = new ArrayList<Rectangle2D>();

    MorphPolygon(Polygon source, Polygon target, int steps) {
        super(source.xpoints, source.ypoints, source.npoints);
        // The list holds the live bounds and previous objects, so it always shows the latest
        // setProgress without allocating.
        dirtyRegions.add(bounds);
        dirtyRegions.add(previous);
        this.source = source;
        this.target = target;
        this.steps = steps;
        assert source.npoints == this.target.npoints;
        offsets = new Point2D.Double[npoints];
        for (int i = 0; i < npoints; i++) {
            // The offset is a fractional move per step, e.g. a source x of 0 and target x of 10
            // over 4 steps gives 2.5.
            offsets[i] = new Point2D.Double(
                ((double) this.target.xpoints[i] - source.xpoints[i]) / this.steps,
                ((double) this.target.ypoints[i] - source.ypoints[i]) / this.steps);
        }
        updateBounds();
    }

    MorphPolygon(Polygon polygon) {
        // Source and target are the same, so every offset is zero and the shape never moves.
        this(polygon, polygon, 1);
    }

    private void updateBounds() {
        Rectangle2D bounds2D = this.getBounds2D();
        bounds.setRect(bounds2D.getX(), bounds2D.getY(), bounds2D.getWidth(), bounds2D.getHeight());
    }

    @Override
    public int getSteps() {
        return this.steps;
    }

    @Override
    public void setProgress(int steps) {
        // Requests past the last step are clamped, so the shape stops exactly at target's
        // vertices.
        if (steps > this.steps) {
            steps = this.steps;
        }
        this.reset();
        for (int i = 0; i < source.npoints; i++) {
            // Each coordinate is rounded, e.g. an offset of 2.5 at step 1 gives x = round(2.5) =
            // 3.
            this.addPoint(
                (int) Math.round(source.xpoints[i] + (offsets[i].x * steps)),
                (int) Math.round(source.ypoints[i] + (offsets[i].y * steps)));
        }
        // previous must be copied before updateBounds overwrites bounds, or both dirty regions
        // would be the new box.
        previous.setRect(bounds);
        updateBounds();
    }

    @Override
    public List<Rectangle2D> getDirtyRegions() {
        return dirtyRegions;
    }

    @Override
    public Morphable copy() {
        // The copy is a fixed one-step morph holding the target shape.
        return new MorphPolygon(this.target);
    }

    @Override
    public Rectangle2D.Double fillBounds(Rectangle2D.Double destination)
    {
        destination.setRect(bounds);
        return destination;
    }

    @Override
    public double getX()
    {
        return bounds.x;
    }

    @Override
    public double getY()
    {
        return bounds.y;
    }

    @Override
    public double getWidth()
    {
        return bounds.width;
    }

    @Override
    public double getHeight()
    {
        return bounds.height;
    }
}

/*
 * Provides an arc whose sweep grows from zero to its full extent in equal steps, for use as a
 * morphable shape. The constructor splits the extent into stepCount equal angles, records the
 * bounds, and then zeroes the sweep. setProgress then grows the sweep by one angle or sets it
 * outright.
 */
package ui.gui;

import java.awt.geom.Arc2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

/**
 * An arc that is drawn in steps.
 */
class ProgressArc extends Arc2D.Double implements Morphable {
    /** The angle added by each step. */
    private double stepAngle;

    private final int arcType;
    private final int stepCount;
    private int currentStep = 0;

    private final Rectangle2D bounds;
    private final ArrayList<Rectangle2D> boundsList = new ArrayList<>();

    ProgressArc(double x, double y, double w, double h, double start,
                       double extent, int type, int stepCount) {
        super(x, y, w, h, start, extent, type);

        assert stepCount > 0;

        this.arcType = type;
        this.stepCount = stepCount;
        this.stepAngle = extent / this.stepCount;
        // Taken while the arc still has its full extent, so the single dirty rectangle covers the
        // finished arc rather than the empty start.
        this.bounds = getBounds2D();
        this.boundsList.add(this.bounds);

        setAngleExtent(0);
    }

    ProgressArc(double x, double y, double w, double h,
                       double start, double extent, int type) {
        this(x, y, w, h, start, extent, type, 1);
    }

    public int getSteps() {
        return this.stepCount;
    }

    /**
     * Only the upper end is clamped. With extent 360 and stepCount 4, each step adds 90:
     * setProgress(1) from 0 gives 90, a jump to 3 gives 270, and setProgress(9) is clamped to 4 for 360.
     */
    public void setProgress(int step) {
        if (step > this.stepCount)
            step = this.stepCount;

        if (step == this.currentStep + 1) {
            // Forward step.
            setAngleExtent(getAngleExtent() + this.stepAngle);
        } else if (step != this.currentStep) {
            // Jump directly to the requested step.
            setAngleExtent((this.stepAngle * step));
        }

        this.currentStep = step;
    }

    public List<Rectangle2D> getDirtyRegions() {
        return this.boundsList;
    }

    /**
     * The copy gets the full extent and the stored type but goes through the one-step constructor,
     * so it has stepCount 1 and starts with a zero sweep.
     */
    public Morphable copy() {
        return new ProgressArc(this.x, this.y, this.width, this.height,
                               this.start, this.stepAngle * this.stepCount,
                               this.arcType);
    }

    /**
     * Writes the arc's framing rectangle into r, not the tighter bounds of the drawn sector, and
     * returns r itself.
     */
    public Rectangle2D.Double fillBounds(final Rectangle2D.Double r) {
        r.x = this.x;
        r.y = this.y;
        r.width = this.width;
        r.height = this.height;

        return r;
    }
}

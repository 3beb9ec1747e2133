package ui.gui;

import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.List;

// A shape that changes in steps, reporting the regions to repaint after each.
interface Morphable extends Shape {
    int getSteps();

    void setProgress(int steps);

    List<Rectangle2D> getDirtyRegions();

    Morphable copy();

    Rectangle2D.Double fillBounds(Rectangle2D.Double destination);

    double getX();

    double getY();

    double getWidth();

    double getHeight();
}

package ui.gui;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

// Fades a cell's overlay out over the given number of frames.
class FadeOutAnimation extends ShapeAnimation {
    FadeOutAnimation(Animator app, AnimatedCell cell, int frames) {
        super(app, (AnimationLayer) app.canvas, new MorphRectangle(bounds(app, cell)),
              new ColorMorph(Animator.greenOverlay, new Color(100, 240, 100, 0), frames), frames);
    }

    private static Rectangle2D.Double bounds(Animator app, AnimatedCell cell) {
        final Rectangle r = app.toGlassRectangle(cell.table,
                cell.table.getCellRect(cell.row, cell.column, false));
        return new Rectangle2D.Double(r.x, r.y, r.width, r.height);
    }
}

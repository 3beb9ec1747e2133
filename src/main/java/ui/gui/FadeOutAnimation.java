/*
 * Puts a shape animation over one table cell. The cell's rectangle is moved into glass-pane
 * coordinates and filled with a color that runs from the green overlay to a fully transparent
 * green over the given number of frames.
 */
package ui.gui;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;

// Fades a cell's overlay out over the given number of frames.
class FadeOutAnimation extends ShapeAnimation {
    FadeOutAnimation(Animator animator, AnimatedCell cell, int frames) {
        // The animator's canvas must be an AnimationLayer for this cast to succeed.
        super(animator, (AnimationLayer) animator.canvas, new MorphRectangle(bounds(animator, cell)),
              new ColorMorph(Animator.greenOverlay, new Color(100, 240, 100, 0), frames), frames);
    }

    private static Rectangle2D.Double bounds(Animator animator, AnimatedCell cell) {
        final Rectangle r = animator.toGlassRectangle(cell.table,
                cell.table.getCellRect(cell.row, cell.column, false));
        return new Rectangle2D.Double(r.x, r.y, r.width, r.height);
    }
}

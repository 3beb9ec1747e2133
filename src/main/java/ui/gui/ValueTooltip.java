/*
 * Animation step that, for a number of frames taken from Unit.TOOLTIP, makes itself the painter of
 * the animator's layer. While it paints, it tints the accessed field, and the address cell when
 * one is given, red for writes and blue for other accesses, and draws the text in a rounded box
 * just above the field. advance starts the showing on frame 0 and counts frames; once they run out
 * it calls onStop, which removes the painter and repaints the area. The shown flag makes sure that
 * clearing runs only once, whether the end comes from advance or from stop.
 */
package ui.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;

// Tints the accessed cells and shows the value in a text box above them for the tooltip's frames.
class ValueTooltip extends AnimationListener implements ShapePainter {
    private static final int padding = 3;

    private final AnimationLayer layer;
    private final Color overlay;
    private final Rectangle addressBounds;
    private final Rectangle fieldBounds;
    private final String text;
    private final Font font;
    private final int ascent;
    private final Rectangle box;
    private final int frames;
    private int frame = 0;
    private boolean shown = false;

    ValueTooltip(Animator animator, AnimationKind kind, AccessType access, int address, Rectangle addressBounds,
                 int value, Rectangle fieldBounds, String text) {
        super(animator);
        // The animator's canvas must be an AnimationLayer, or this cast throws ClassCastException.
        this.layer = (AnimationLayer) animator.canvas;
        this.overlay = access == AccessType.WRITE ? Animator.redOverlay : Animator.blueOverlay;
        this.addressBounds = addressBounds;
        this.fieldBounds = fieldBounds;
        this.text = text;
        this.font = animator.font;
        this.frames = animator.toScreenUnits(Unit.TOOLTIP);

        final FontMetrics metrics = this.layer.getFontMetrics(this.font);
        this.ascent = metrics.getAscent();
        final int width = metrics.stringWidth(text) + 2 * padding;
        final int height = metrics.getHeight() + 2 * padding;
        // The box sits one box-height above the field, shifted by the scroll offset, and its y is
        // clamped at 0. For example, a field at y 10 with a 19-pixel box and no offset gives
        // max(0, -9) = 0, so the box then overlaps the field.
        this.box = new Rectangle(fieldBounds.x + animator.scrollOffset.x,
                                 Math.max(0, fieldBounds.y - height + animator.scrollOffset.y), width, height);
    }

    @Override
    boolean advance() {
        // With zero frames, the first call goes straight to onStop and nothing is ever shown.
        if (this.frame < this.frames) {
            if (this.frame == 0) {
                this.shown = true;
                this.layer.setPainter(this);
                this.layer.addDirtyRegion(dirtyBounds());
            }
            this.frame++;
            return true;
        }
        onStop();
        return false;
    }

    @Override
    public void onStop() {
        if (this.shown) {
            this.shown = false;
            this.layer.setPainter(null);
            this.layer.addDirtyRegion(dirtyBounds());
        }
    }

    @Override
    public void stop() {
        super.stop();
        onStop();
    }

    private Rectangle dirtyBounds() {
        // Covers everything paint touches, grown by one pixel on each side so the repaint also
        // takes in the outermost pixels of each shape.
        final Rectangle r = this.box.union(this.fieldBounds);
        if (this.addressBounds != null)
            r.add(this.addressBounds);
        r.grow(1, 1);
        return r;
    }

    public void paint(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setColor(this.overlay);
        g.fill(this.fieldBounds);
        if (this.addressBounds != null)
            g.fill(this.addressBounds);
        g.setColor(Animator.shadowColor);
        // The corner arc is 2 * padding = 6 pixels across.
        g.fillRoundRect(this.box.x, this.box.y, this.box.width, this.box.height, 2 * padding, 2 * padding);
        g.setColor(Animator.highlightColor);
        g.setFont(this.font);
        // A baseline at box top + padding + ascent leaves padding pixels between the box top and
        // the tallest glyphs.
        g.drawString(this.text, this.box.x + padding, this.box.y + padding + this.ascent);
    }
}

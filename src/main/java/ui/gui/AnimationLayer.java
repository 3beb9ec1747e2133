package ui.gui;

import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import javax.swing.JComponent;

// The frame's transparent glass pane; animations paint on it through their painter.
@SuppressWarnings("serial")
class AnimationLayer extends JComponent {
    private ShapePainter painter;

    AnimationLayer() {
        setOpaque(false);
    }

    void setPainter(ShapePainter painter) {
        this.painter = painter;
    }

    void addDirtyRegions(List<Rectangle2D> regions) {
        for (Rectangle2D region : regions)
            addDirtyRegion(region);
    }

    // Paints at once on the dispatch thread, where animations played in place block the repaint queue.
    void addDirtyRegion(Rectangle2D region) {
        if (EventQueue.isDispatchThread())
            paintImmediately(region.getBounds());
        else
            repaint(region.getBounds());
    }

    int getOffsetX() {
        return getX();
    }

    int getOffsetY() {
        return getY();
    }

    @Override
    protected void paintComponent(Graphics g) {
        final ShapePainter p = this.painter;
        if (p != null) {
            final Graphics2D g2 = (Graphics2D) g.create();
            try {
                p.paint(g2);
            } finally {
                g2.dispose();
            }
        }
    }
}

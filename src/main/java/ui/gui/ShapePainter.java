package ui.gui;

import java.awt.Graphics2D;

// Paints onto an animation layer.
interface ShapePainter {
    void paint(Graphics2D g);
}

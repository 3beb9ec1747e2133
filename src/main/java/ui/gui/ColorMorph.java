/*
 * Blends two colors linearly on each channel, alpha included. setStep chooses how far along the
 * blend is, and getColor returns the resulting color.
 */
package ui.gui;

import java.awt.Color;

// A color that changes from one color to another in equal steps.
class ColorMorph {
    private final Color from;
    private final Color to;
    private final int steps;
    private Color color;

    ColorMorph(Color from, Color to, int steps) {
        this.from = from;
        this.to = to;
        // At least one step, so setStep never divides by zero.
        this.steps = Math.max(steps, 1);
        this.color = from;
    }

    int getStepCount() {
        return this.steps;
    }

    void setStep(int step) {
        // Steps past the end give the target color. For example, step 2 of 4 gives t = 0.5, so a
        // red channel going from 100 to 200 becomes 150.
        final double t = Math.min(step, this.steps) / (double) this.steps;
        this.color = new Color(mix(from.getRed(), to.getRed(), t),
                               mix(from.getGreen(), to.getGreen(), t),
                               mix(from.getBlue(), to.getBlue(), t),
                               mix(from.getAlpha(), to.getAlpha(), t));
    }

    Color getColor() {
        return this.color;
    }

    private static int mix(int a, int b, double t) {
        // Rounds to the nearest whole channel value rather than truncating.
        return (int) Math.round(a + (b - a) * t);
    }
}

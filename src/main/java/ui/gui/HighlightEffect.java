/*
 * Paints a component with a translucent tint of one base colour and a two-line border whose side
 * lines show selection and focus. The component's border and background are saved before
 * highlighting and put back afterwards. applyHighlight scales every colour by an alpha, so
 * repeated calls with falling alpha fade the highlight.
 */
package ui.gui;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

class HighlightEffect implements Effect {
    private Color baseColor;
    private Color translucentColor;
    private Border savedBorder;
    private Color savedBackground;
    final int insetWidth = 2;
    
    HighlightEffect(Color color) {
        baseColor = color;
        // The tint keeps the base hue at a fixed alpha of 60 out of 255, which applyHighlight
        // later scales by the fade alpha.
        translucentColor = new Color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), 60);
        savedBorder = null;
        savedBackground = null;
    }
    
    @Override public void saveState(JComponent component) {
        savedBorder = component.getBorder();
        savedBackground = component.getBackground();
    }
    
    @Override public void restoreState(JComponent component) {
        component.setBorder(savedBorder);
        component.setBackground(savedBackground);
    }

    @Override public void applyHighlight(boolean selected, boolean focused, double alpha, JComponent component) {
        int leftInset = selected ? insetWidth : 0;
        int rightInset = focused ? insetWidth : 0;
        // At alpha 0.5 the background alpha is 30, and the inner line gets half of the base
        // colour's alpha.
        Color bg = new Color(translucentColor.getRed(), translucentColor.getGreen(), translucentColor.getBlue(), (int)(translucentColor.getAlpha() * alpha));
        Color inner = new Color(baseColor.getRed(), baseColor.getGreen(), baseColor.getBlue(), (int)(baseColor.getAlpha() * alpha));
        // ... Blend from light grey towards the highlight colour as alpha rises.
        Color outer = new Color((int)(200 * (1 - alpha) + translucentColor.getRed() * alpha), (int)(200 * (1 - alpha) + translucentColor.getGreen() * alpha), (int)(200 * (1 - alpha) + translucentColor.getBlue() * alpha));
        component.setBackground(bg);
        // Requires the component to have a border already; its insets size the padding so that the
        // total border keeps its original size.
        Insets insets = component.getBorder().getBorderInsets(component);
        // Top and bottom come to 1 + 1 + (inset - 2), matching the old inset. The left side is 1 +
        // 1 + 1 = 3 when selected and 0 + 0 + 3 = 3 otherwise, so content never shifts as the side
        // lines appear; the right side does the same for focus.
        component.setBorder(new CompoundBorder(new CompoundBorder(new MatteBorder(1, leftInset > 0 ? 1 : 0, 1, rightInset > 0 ? 1 : 0, outer),
                                                                  new MatteBorder(1, leftInset > 0 ? (leftInset - 1) : 0, 1, rightInset > 0 ? (rightInset - 1) : 0, inner)),
                                               new EmptyBorder(insets.top - insetWidth, 3 - leftInset, insets.bottom - insetWidth, 3 - rightInset)));
    }
}

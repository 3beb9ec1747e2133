/*
 * Shows a read-only column as text: the one PatternFormat goes to the superclass as a single-item
 * list, and showValue sets the label to format's text for each value, reusing the same JLabel for
 * every row.
 */
package ui.gui;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * A read-only column shown as text.
 */
class ViewLabel extends ColumnSpec {

    ViewLabel(final int pixelWidth, final int columns, final int padding,
            final Font font, final Color foreground, final Color background,
            final PatternFormat format) {
        super(pixelWidth, columns, padding, font, foreground, background,
                Arrays.asList(format));
        setFont(label);
    }

    @Override
    JComponent getRendererComponent() {
        return label;
    }

    @Override
    void showValue(final Object value) {
        label.setText(format(value));
    }

    final JLabel label = new JLabel();
}

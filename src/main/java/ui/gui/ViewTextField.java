/*
 * Shows a column as formatted text in a label and edits it in a text field. An edit runs
 * loadValue, then validate, then getValue. loadValue remembers the starting value and fills the
 * field. validate parses the field text with the format chosen for that starting value and stores
 * the result, returning the exception message on failure so the caller can show it and call
 * setErrored. getValue returns whatever the last successful validate stored.
 */
package ui.gui;

import java.awt.Color;
import java.awt.Font;
import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;

/**
 * A column shown as text and edited in a text field.
 */
class ViewTextField extends ColumnSpec {

    ViewTextField(final int columns, final int padding, final Font font,
            final Color foreground, final Color background,
            final PatternFormat format) {
        this(columns, padding, font, foreground, background,
                Arrays.asList(format));
    }

    ViewTextField(final int columns, final int padding, final Font font,
            final Color foreground, final Color background,
            final List<? extends PatternFormat> formats) {
        super(0, columns, padding, font, foreground, background, formats);
        setFont(label);
        setFont(field);
        // Read after setFont, so setErrored(false) can put back the field's default background.
        normalBackground = field.getBackground();
    }

    @Override
    JComponent getRendererComponent() {
        return label;
    }

    @Override
    JComponent getEditorComponent() {
        return field;
    }

    @Override
    void showValue(final Object value) {
        label.setText(format(value));
    }

    @Override
    void loadValue(final Object value) {
        loaded = value;
        field.setText(format(value));
        setErrored(false);
    }

    @Override
    Object getValue() {
        return value;
    }

    @Override
    String validate() {
        try {
            // On a parse error, value keeps what the last successful validate stored.
            value = formatFor(loaded).parse(field.getText(), loaded);
        } catch (final RuntimeException e) {
            return e.getMessage() != null ? e.getMessage() : e.toString();
        }
        return null;
    }

    @Override
    void setErrored(final boolean errored) {
        field.setBackground(errored ? ERROR_COLOR : normalBackground);
    }

    static final Color ERROR_COLOR = new Color(255, 200, 200);

    final JLabel label = new JLabel();
    final JTextField field = new JTextField();
    final Color normalBackground;
    /** The value the editor was opened with, and the value edited from it. */
    Object loaded;
    Object value;
}

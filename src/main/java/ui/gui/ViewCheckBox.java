/*
 * Shows a Boolean column as centered check boxes. The box field draws every row through showValue,
 * while a second check box, editor, carries the edit through loadValue and getValue, so drawing
 * other rows never touches the value being edited. The superclass gets zero widths, no font, no
 * foreground and no formats, and the preferred width is the box's own.
 */
package ui.gui;

import java.awt.Color;
import java.util.Collections;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * A column of check boxes, one for the Boolean of each row.
 */
class ViewCheckBox extends ColumnSpec {

    ViewCheckBox(final Color background) {
        super(0, 0, 0, null, null, background,
                Collections.<PatternFormat> emptyList());
        box.setHorizontalAlignment(SwingConstants.CENTER);
        editor.setHorizontalAlignment(SwingConstants.CENTER);
        editor.setBackground(background);
    }

    @Override
    JComponent getRendererComponent() {
        return box;
    }

    @Override
    JComponent getEditorComponent() {
        return editor;
    }

    @Override
    int getPreferredWidth() {
        return box.getPreferredSize().width;
    }

    /** A check box has no text to scale. */
    @Override
    void adjustWidth(final int delta) {
    }

    @Override
    void showValue(final Object value) {
        // Only Boolean.TRUE checks the box; null or any other value shows it unchecked.
        box.setSelected(Boolean.TRUE.equals(value));
    }

    @Override
    void clearState() {
        super.clearState();
        box.setOpaque(true);
        // While selected is true the background is left as it stands; otherwise it goes back to
        // the inherited background.
        if (!selected) {
            box.setBackground(background);
        }
    }

    @Override
    void loadValue(final Object value) {
        editor.setSelected(Boolean.TRUE.equals(value));
    }

    @Override
    Object getValue() {
        return Boolean.valueOf(editor.isSelected());
    }

    final JCheckBox box = new JCheckBox();
    final JCheckBox editor = new JCheckBox();
}

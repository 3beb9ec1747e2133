package ui.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

/**
 * How one column of an EditableTable looks and is edited: its width, font
 * and colours, the formats of its values, the component that renders a cell
 * and, for editable columns, the component that edits one.
 */
abstract class ColumnSpec {

    /**
     * ColumnSpec constructor.
     *
     * @param pixelWidth
     *            least width in pixels
     * @param columns
     *            width in characters
     * @param padding
     *            pixels added on each side
     * @param formats
     *            formats of the values, chosen by the class of the value
     */
    ColumnSpec(final int pixelWidth, final int columns, final int padding,
            final Font font, final Color foreground, final Color background,
            final List<? extends PatternFormat> formats) {
        this.pixelWidth = Math.abs(pixelWidth);
        this.columns = Math.abs(columns);
        this.padding = padding;
        // A negative width makes the column take the space left over.
        this.expanding = pixelWidth < 0 || columns < 0;
        this.font = font;
        this.foreground = foreground;
        this.background = background;
        this.formats = formats;
    }

    abstract JComponent getRendererComponent();

    /** Shows the value in the renderer component. */
    abstract void showValue(Object value);

    JComponent getEditorComponent() {
        return null;
    }

    boolean isEditable() {
        return getEditorComponent() != null;
    }

    /** The component edited values come from, null for read-only columns. */
    JComponent getValueSource() {
        return getEditorComponent();
    }

    int getPreferredWidth() {
        final int charWidth = getRendererComponent().getFontMetrics(font)
                .charWidth('0');
        final Insets insets = CELL_BORDER.getBorderInsets(null);
        return Math.max(pixelWidth, columns * charWidth + 2 * padding
                + insets.left + insets.right);
    }

    boolean isResizable() {
        return expanding;
    }

    boolean isExpanding() {
        return expanding;
    }

    void setWidth(final int width) {
        pixelWidth = width;
    }

    /** Makes the text larger by delta points, and so the column wider. */
    void adjustWidth(final int delta) {
        font = font.deriveFont(font.getSize2D() + delta);
        setFont(getRendererComponent());
        if (getEditorComponent() != null) {
            setFont(getEditorComponent());
        }
    }

    void setHighlighter(final EventHighlighter highlighter) {
        this.highlighter = highlighter;
    }

    void setRenderValue(final Object value, final boolean selected) {
        this.selected = selected;
        showValue(value);
        clearState();
    }

    /** Gives the renderer its plain look, or the selection colour. */
    void clearState() {
        final JComponent component = getRendererComponent();
        stateApplied = false;
        component.setBorder(CELL_BORDER);
        component.setOpaque(selected);
        component.setBackground(selected ? SELECTION_COLOR : background);
    }

    void applyState(final HighlightFade state) {
        if (highlighter != null) {
            stateApplied = true;
            getRendererComponent().setOpaque(true);
            highlighter.applyState(state, getRendererComponent());
        }
    }

    /** Marks a cell the user may edit by painting it in the cell colour. */
    void setHighlighted(final boolean highlighted) {
        if (highlighted && !selected && !stateApplied) {
            getRendererComponent().setOpaque(true);
            getRendererComponent().setBackground(
                    background != null ? background : UI.cellBackground);
        }
    }

    void loadValue(final Object value) {
    }

    Object getValue() {
        return null;
    }

    /**
     * Reads the edited text into a value.
     *
     * @return the error message, or null when the text is valid
     */
    String validate() {
        return null;
    }

    void setErrored(final boolean errored) {
    }

    /** The format for a value: the only one, or the one of the value's class. */
    PatternFormat formatFor(final Object value) {
        if (formats.size() == 1) {
            return formats.get(0);
        }
        for (final PatternFormat format : formats) {
            if (format.valueClass.isInstance(value)) {
                return format;
            }
        }
        return null;
    }

    String format(final Object value) {
        final PatternFormat format = formatFor(value);
        if (value == null) {
            return "";
        }
        return format != null ? format.format(value) : value.toString();
    }

    void setFont(final JComponent component) {
        component.setFont(font);
        if (foreground != null) {
            component.setForeground(foreground);
        }
    }

    static final Border CELL_BORDER = new EmptyBorder(2, 3, 2, 3);
    static final Color SELECTION_COLOR = UIManager
            .getColor("Table.selectionBackground");

    int pixelWidth;
    final int columns;
    final int padding;
    final boolean expanding;
    Font font;
    final Color foreground;
    final Color background;
    final List<? extends PatternFormat> formats;
    EventHighlighter highlighter;
    boolean selected;
    boolean stateApplied;
}

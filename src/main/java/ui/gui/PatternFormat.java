package ui.gui;

import unnamed.CellValue;
import unnamed.LabelCell;

/**
 * Shows values of one class through a String.format pattern, and reads
 * edited text back.
 */
class PatternFormat {

    PatternFormat(final Class<?> valueClass, final String pattern) {
        this.valueClass = valueClass;
        this.pattern = pattern;
    }

    String format(final Object value) {
        return String.format(pattern, value);
    }

    /**
     * Reads edited text. Label and instruction cells take the text
     * themselves; other values are the text.
     *
     * @param old
     *            the value the text was edited from
     */
    Object parse(final String text, final Object old) {
        if (old instanceof LabelCell) {
            ((LabelCell) old).setValue(text);
            return old;
        }
        if (old instanceof CellValue) {
            ((CellValue) old).setValue(text);
            return old;
        }
        return text;
    }

    final Class<?> valueClass;
    final String pattern;
}

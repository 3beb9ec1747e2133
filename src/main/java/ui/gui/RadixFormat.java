package ui.gui;

import unnamed.ByteNumber;
import unnamed.DataValue;
import unnamed.WideNumber;

/**
 * Shows numbers through a pattern, and reads edited text as a number in a
 * radix, returned as the class of the column.
 */
class RadixFormat extends PatternFormat {

    RadixFormat(final Class<?> valueClass, final String pattern,
            final int radix) {
        super(valueClass, pattern);
        this.radix = radix;
    }

    @Override
    String format(final Object value) {
        // String.format takes only the standard integer classes for %x and %d
        if (value instanceof Number && !(value instanceof Byte
                || value instanceof Short || value instanceof Integer
                || value instanceof Long)) {
            return super.format(((Number) value).longValue());
        }
        return super.format(value);
    }

    @Override
    Object parse(final String text, final Object old) {
        return toValue(parseNumber(text.trim()));
    }

    long parseNumber(final String text) {
        try {
            return Long.parseLong(text, radix);
        } catch (final NumberFormatException e) {
            throw new IllegalArgumentException(String.format(
                    "\"%s\" is not a %s number.", text,
                    radix == 16 ? "hexadecimal" : radix == 10 ? "decimal" : "base " + radix));
        }
    }

    /** The number as an instance of the column's class. */
    Object toValue(final long value) {
        if (valueClass == Byte.class) {
            return Byte.valueOf((byte) value);
        } else if (valueClass == Short.class) {
            return Short.valueOf((short) value);
        } else if (valueClass == Integer.class) {
            return Integer.valueOf((int) value);
        } else if (valueClass == ByteNumber.class) {
            return new ByteNumber((byte) value);
        } else if (valueClass == WideNumber.class) {
            return new WideNumber(value);
        } else if (valueClass == DataValue.class) {
            return new DataValue(value);
        }
        return Long.valueOf(value);
    }

    final int radix;
}

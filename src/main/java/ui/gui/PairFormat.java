package ui.gui;

/**
 * Shows a 48-bit number as its high 16 and low 32 bits, e.g. "0001 00000002"
 * for 0x100000002; reads either the two parts or one number.
 */
class PairFormat extends RadixFormat {

    PairFormat(final Class<?> valueClass, final String pattern,
            final int radix) {
        super(valueClass, pattern, radix);
    }

    @Override
    String format(final Object value) {
        final long n = ((Number) value).longValue();
        return String.format(pattern, (n >>> 32) & 0xffff, n & 0xffffffffL);
    }

    @Override
    Object parse(final String text, final Object old) {
        final String[] parts = text.trim().split("\\s+");
        if (parts.length == 2) {
            return toValue(parseNumber(parts[0]) << 32
                    | parseNumber(parts[1]) & 0xffffffffL);
        }
        return super.parse(text, old);
    }
}

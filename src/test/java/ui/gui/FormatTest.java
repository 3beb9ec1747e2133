/*
 * Checks that the column formats turn values into text and parse typed text back into the column's
 * value class, including a pair of high and low parts.
 */
package ui.gui;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import unnamed.ByteNumber;
import unnamed.WideNumber;

class FormatTest {
    @Test
    void radixFormatReadsTextIntoTheColumnClass() {
        RadixFormat bytes = new RadixFormat(Byte.class, "%02x", 16);
        assertEquals("ff", bytes.format((byte) -1));
        // Surrounding spaces are ignored, and ff parses to the byte -1 rather than 255; in the
        // same way, ffffffff fits an Integer as -1.
        assertEquals((byte) -1, bytes.parse(" ff ", null));
        assertEquals(-1, new RadixFormat(Integer.class, "%08x", 16).parse("ffffffff", null));
        assertEquals("a", new RadixFormat(ByteNumber.class, "%01x", 16).format(new ByteNumber((byte) 10)));
        IllegalArgumentException e = assertThrows(IllegalArgumentException.class, () -> bytes.parse("fg", null));
        assertEquals("\"fg\" is not a hexadecimal number.", e.getMessage());
        assertEquals("text", new PatternFormat(String.class, "%s").parse("text", "old"));
    }

    @Test
    void pairFormatShowsAndReadsHighAndLowParts() {
        PairFormat pair = new PairFormat(WideNumber.class, "%04x %08x", 16);
        // The first field is the high 32 bits and the second is the low 32 bits, so 0xffff00000002
        // shows as ffff and 00000002; a single field is read as the low part alone.
        assertEquals("ffff 00000002", pair.format(new WideNumber(0xffff00000002L)));
        assertEquals(0x100000002L, ((WideNumber) pair.parse("1 2", null)).longValue());
        assertEquals(0x12L, ((WideNumber) pair.parse("12", null)).longValue());
    }
}

/*
 * One part of an instruction format: it formats the bits at a bit offset in memory three ways, and
 * reads its value from field values or from a snapshot.
 */
package unnamed;

public interface FormatElement
{
    String formatHex(Memory memory, int offsetInBits, int address);

    String formatPrimary(Memory memory, int offsetInBits, int address);

    String formatSecondary(Memory memory, int offsetInBits, int address);

    Memory readValueAt(FieldValues fields, int address);
    Memory readValue(StateSnapshot state);

    int getSize();

    int getOffset();

    int indexOf(FormatElement element);

    FormatElement adapt(Class<?> c);
}

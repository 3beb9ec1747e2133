package unnamed;

public interface FormatElement
{
    String formatLabel(Memory memory, int address, int length);

    String formatPrimary(Memory memory, int address, int length);

    String formatSecondary(Memory memory, int address, int length);

    Memory readValueAt(Address address, int offset);
    Memory readValue(StateSnapshot state);

    int getSize();

    int getOffset();

    int indexOf(FormatElement element);

    FormatElement adapt(Class<?> c);
}

package unnamed;

public interface Processor
{
    String formatLabel(Memory memory, int address, int length);

    String formatPrimary(Memory memory, int address, int length);

    String formatSecondary(Memory memory, int address, int length);

    Memory readValueAt(Address address, int offset);
    Memory readValue(StateSnapshot state);

    int getSize();

    int getOffset();

    int indexOf(Processor element);

    Processor adapt(Class<?> c);
}

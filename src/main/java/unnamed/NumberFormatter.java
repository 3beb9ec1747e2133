/*
 * Formats a numeric operand. bitWidth bits are extracted at offset and passed through mapValue to
 * the owner's byte-order conversion. The result is shown as a name when owner.names has one for
 * that number, using primaryFormat or secondaryFormat, or else as the number using lowFormat or
 * highFormat.
 */
package unnamed;

public class NumberFormatter extends OperandFormatter
{
    public NumberFormatter(InstructionSetBase owner, int bitWidth, String valueFormat, String lowFormat, String primaryFormat, String highFormat, String secondaryFormat) {
        super(owner, bitWidth, valueFormat, lowFormat, highFormat);
        this.owner = owner;
        this.primaryFormat = primaryFormat;
        this.secondaryFormat = secondaryFormat;
    }

    @Override
    public String formatPrimary(Memory mem, int offset, int address) {
        int i = mem.extractBits(offset, bitWidth);
        i = mapValue(i, address);
        // Without a names map, every value falls back to the numeric format.
        String valueName = owner.names != null  ? owner.names.get(i) : null;
        if (valueName != null) {
            return String.format(primaryFormat, valueName);
        }
        else {
            return String.format(lowFormat, i);
        }
    }

    @Override
    public String formatSecondary(Memory mem, int offset, int address) {
        int i = mem.extractBits(offset, bitWidth);
        i = mapValue(i, address);
        String valueName = owner.names != null ? owner.names.get(i) : null;
        if (valueName != null) {
            return String.format(secondaryFormat, valueName);
        }
        else {
            return String.format(highFormat, i);
        }
    }

    @Override
    int mapIndex(int index, int address) {
        // Indices and values are converted over bitWidth / 8 bytes, so a 16-bit field converts 2
        // bytes.
        return owner.convertByteOrder(index, bitWidth / 8);
    }

    @Override
    int mapValue(int value, int address) {
        return owner.convertByteOrder(value, bitWidth / 8);
    }

    String primaryFormat;
    String secondaryFormat;

    final InstructionSetBase owner;
}

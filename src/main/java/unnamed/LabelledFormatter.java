/*
 * Formats an operand as a name. bitWidth bits are extracted at offset and looked up in labels,
 * then placed in lowFormat for the primary form or highFormat for the secondary form.
 */
package unnamed;

import java.util.Map;

public class LabelledFormatter extends OperandFormatter
{
    Map<Integer,String> labels;
    
    public LabelledFormatter(InstructionSetBase owner, int bitWidth, String valueFormat, String lowFormat, String highFormat, Map labels) {
        super(owner, bitWidth, valueFormat, lowFormat, highFormat);
        this.labels = labels;
    }
    
    @Override
    public String formatPrimary(Memory mem, int offset, int address) {
        return String.format(lowFormat, labels.get(mem.extractBits(offset, bitWidth)));
    }

    @Override
    public String formatSecondary(Memory mem, int offset, int address) {
        return String.format(highFormat, labels.get(mem.extractBits(offset, bitWidth)));
    }
}

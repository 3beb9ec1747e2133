/*
 * Formats a two-way choice from an instruction field. Both format methods extract the bits
 * selected by firstIndex and secondIndex, sign-extend them through the owner, and put one of two
 * stored strings into the inherited lowFormat or highFormat. setIndices must run before
 * formatting, since both indices otherwise stay 0. The offsetInBits and address arguments are
 * ignored.
 */
package unnamed;

public class ConditionalFormatter extends OpcodeMatcher {
    public ConditionalFormatter( InstructionSetBase owner, int bits,
                                 String format, String lowFormat,
                                 String eqMessage, String neMessage,
                                 String highFormat, String eqLow,
                                 String neLow ) {
        super( owner, bits, format, lowFormat, highFormat );
        this.owner = owner;
        this.trueLabel = eqMessage;
        this.falseLabel = neMessage;
        this.trueValue = eqLow;
        this.falseValue = neLow;
    }

    void setIndices( int firstIndex, int secondIndex ) {
        this.firstIndex = firstIndex;
        this.secondIndex = secondIndex;
    }

    /**
     * A non-negative sign-extended field selects trueLabel and a negative one selects falseLabel;
     * formatSecondary makes the same test with trueValue and falseValue.
     */
    @Override public String formatPrimary( Memory mem, int offsetInBits, int address ) {
        return String.format( lowFormat,
                              ((owner.signExtend( mem.extractBits( firstIndex, secondIndex ),
                                         secondIndex ) >= 0)
                               ? trueLabel
                               : falseLabel));
    }

    @Override public String formatSecondary( Memory mem, int offsetInBits, int address ) {
        return String.format( highFormat,
                              ((owner.signExtend( mem.extractBits( firstIndex, secondIndex ),
                                         secondIndex ) >= 0)
                               ? trueValue
                               : falseValue));
    }
    
    final InstructionSetBase owner;
    int firstIndex, secondIndex;
    String trueLabel, falseLabel;
    String trueValue, falseValue;
}

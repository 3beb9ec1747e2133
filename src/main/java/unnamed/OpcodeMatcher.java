/*
 * An OperandFormatter marking the opcode byte; SegmentEditor matches its lowFormat as the
 * mnemonic.
 */
package unnamed;

public class OpcodeMatcher extends OperandFormatter {
    public OpcodeMatcher( InstructionSetBase owner, int bits, String valueFormat,
                          String lowFormat, String highFormat ) {
        super( owner, bits, valueFormat, lowFormat, highFormat );
    }
}

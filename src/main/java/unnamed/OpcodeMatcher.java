package unnamed;

public class OpcodeMatcher extends OperandFormatter {
    public OpcodeMatcher( CpuCore3 owner, int bits, String valueFormat,
                          String lowFormat, String highFormat ) {
        super( owner, bits, valueFormat, lowFormat, highFormat );
    }
}

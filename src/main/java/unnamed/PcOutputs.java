/*
 * Holds readers for the four PC-stage registers. PortStage.createOutputPorts fills them from
 * indices 0 to 3 in PcStage's field order PC, cCnt, iCnt, cc. The trailing stage field is
 * untouched because the list stops at four.
 */
package unnamed;

public class PcOutputs {
    // Output ports.
    public RegisterReader PC;
    public RegisterReader cCnt;
    public RegisterReader iCnt;
    public RegisterReader cc;

    final PcStage stage;

    public PcOutputs(PcStage stage) {
        this.stage = stage;

        // Maps the stage registers to the reader fields of this class.
        this.stage.setOutputIndices(0, // PC
                                    1, // cCnt
                                    2, // iCnt
                                    3  // cc
                                    );
    }
}

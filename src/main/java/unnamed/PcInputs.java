/*
 * Holds write accessors for the four PC-stage registers. PortStage.createInputPorts fills them
 * from indices 0 to 3, which follow PcStage's field order PC, cCnt, iCnt, cc. The stage field is
 * left alone because only four indices are given.
 */
package unnamed;

public class PcInputs {
    // Input ports.
    public RegisterAccessor PC;
    public RegisterAccessor cCnt;
    public RegisterAccessor iCnt;
    public RegisterAccessor cc;

    final PcStage stage;

    public PcInputs(PcStage stage) {
        this.stage = stage;

        // Maps the stage registers to the accessor fields of this class.
        this.stage.setInputIndices(0, // PC
                                   1, // cCnt
                                   2, // iCnt
                                   3  // cc
                                   );
    }
}

/*
 * PC, cCnt, iCnt and cc are declared in that order so that PcInputs and PcOutputs can map them by
 * indices 0 to 3; the pipeline field comes after them and is never indexed. The two counters are
 * editable Long registers and cc is a Short.
 */
package unnamed;

// Stage holding the PC, the cycle and instruction counters and the condition codes.
public class PcStage extends PortStage<PcInputs, PcOutputs> {
    // Program counter.
    public Register PC;

    // Cycle count.
    public Register cCnt;

    // Instruction count.
    public Register iCnt;

    public Register cc;

    final PipelineProcessor pipeline;

    public PcStage(PipelineProcessor pipeline) {
        super(pipeline, "P");
        this.pipeline = pipeline;

        PC  = addRegister("PC", Integer.class, true, false, false, -1L);
        cCnt = addEditableRegister("cCnt", Long.class, true);
        iCnt = addEditableRegister("iCnt", Long.class, true);

        cc  = addRegisterOfType("cc", Short.class);
    }
}

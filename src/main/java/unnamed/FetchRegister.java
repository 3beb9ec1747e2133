/*
 * Declares the fetch stage's registers prPC, pc and stat, in that field order, which is the order
 * the fetch port classes index them by. The pipeline field after them is not a register.
 */
package unnamed;

/**
 * The fetch stage, holding the predicted PC, the PC and the status.
 */
public class FetchRegister extends PortStage<FetchInputs, FetchOutputs> {
    /** The predicted PC register. */
    public Register prPC;

    /** The program counter register. */
    public Register pc;

    /** The status register. */
    public Register stat;

    final PipelineProcessor pipeline;

    public FetchRegister(PipelineProcessor pipeline) {
        super(pipeline, "F");
        this.pipeline = pipeline;

        // Only prPC takes its fifth addRegister argument from the pipeline's
        // trackInstructionAddress flag; pc passes true there and stat passes false.
        this.prPC = addRegister("prPC", Integer.class,
                                true, false,
                                pipeline.trackInstructionAddress,
                                -1L);
        this.pc = addRegister("pc", Integer.class,
                              true, false,
                              true,
                              -1L);
        this.stat = addRegister("stat", Integer.class,
                                true, false,
                                false,
                                1L);
    }
}

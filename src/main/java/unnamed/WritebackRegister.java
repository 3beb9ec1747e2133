/*
 * Declares the nine writeback-stage registers. Their field order (stat, iCd, iFn, cnd, valE, valM,
 * dstE, dstM, valP) is the order the writeback port classes index them by. The layout mirrors
 * MemoryRegister but holds valM in place of valC and valA.
 */
package unnamed;

public class WritebackRegister extends PortStage<WritebackInputs, WritebackOutputs> {
    public Register stat;
    public Register iCd;
    public Register iFn;

    public Register cnd;
    public Register valE;
    public Register valM;

    public Register dstE;
    public Register dstM;

    public Register valP;

    final PipelineProcessor pipeline;

    public WritebackRegister(PipelineProcessor pipeline) {
        super(pipeline, "W");
        this.pipeline = pipeline;

        this.stat      = addRegister("stat", ByteNumber.class, true, false, true, 1L);
        this.iCd       = addRegister("iCd", ByteNumber.class, true, false, true, 1L);

        this.iFn   = addRegisterOfType("iFn", ByteNumber.class);
        this.cnd   = addRegisterOfType("cnd", ByteNumber.class);

        this.valE  = addReadOnlyRegister("valE", Integer.class);
        this.valM  = addReadOnlyRegister("valM", Integer.class);
        this.dstE  = addRegisterWithInitial("dstE", ByteNumber.class, 15L);
        this.dstM  = addRegisterWithInitial("dstM", ByteNumber.class, 15L);

        this.valP  = addRegisterOfType("valP", Integer.class);
    }
}

/*
 * Declares the memory stage's ten registers. Their field order, from stat through valP, is the
 * order the memory port classes index them by. stat and iCd use the full addRegister, valE, valC
 * and valA are read-only, dstE and dstM get an explicit initial value, and the rest are created by
 * type alone.
 */
package unnamed;

/**
 * The memory stage registers.
 */
public class MemoryRegister extends PortStage<MemoryInputs, MemoryOutputs> {
    public Register stat;
    public Register iCd;
    public Register iFn;

    public Register cnd;
    public Register valE;
    public Register valC;
    public Register valA;

    public Register dstE;
    public Register dstM;

    public Register valP;

    final PipelineProcessor pipeline;

    public MemoryRegister(PipelineProcessor pipeline) {
        super(pipeline, "M");
        this.pipeline = pipeline;

        this.stat  = addRegister("stat", ByteNumber.class, true, false, true, 1L);
        this.iCd   = addRegister("iCd", ByteNumber.class, true, false, true, 1L);

        this.iFn   = addRegisterOfType("iFn", ByteNumber.class);
        this.cnd   = addRegisterOfType("cnd", ByteNumber.class);

        this.valE  = addReadOnlyRegister("valE", Integer.class);
        this.valC  = addReadOnlyRegister("valC", Integer.class);
        this.valA  = addReadOnlyRegister("valA", Integer.class);
        this.dstE  = addRegisterWithInitial("dstE", ByteNumber.class, 15L);
        this.dstM  = addRegisterWithInitial("dstM", ByteNumber.class, 15L);

        this.valP  = addRegisterOfType("valP", Integer.class);
    }

}

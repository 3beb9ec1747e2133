/*
 * Holds write accessors for the nine writeback registers. Its field order and the indices 0 to 8
 * both follow WritebackRegister's field order, so the i-th field here gets the i-th register.
 * Inserting a register means changing the stage, this class and this index list together.
 */
package unnamed;

public class WritebackInputs {
    // Forwarding inputs.
    public RegisterAccessor stat;
    public RegisterAccessor iCd;
    public RegisterAccessor iFn;

    public RegisterAccessor cnd;
    public RegisterAccessor valE;
    public RegisterAccessor valM;
    public RegisterAccessor dstE;
    public RegisterAccessor dstM;

    public RegisterAccessor valP;

    final WritebackRegister stage;

    public WritebackInputs(WritebackRegister stage) {
        this.stage = stage;

        // Maps the stage registers to the accessor fields of this class.
        this.stage.setInputIndices(0, // stat
                                   1, // iCd
                                   2, // iFn

                                   3, // cnd
                                   4, // valE
                                   5, // valM
                                   6, // dstE
                                   7, // dstM

                                   8  // valP
                                   );
    }
}

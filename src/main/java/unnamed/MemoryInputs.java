/*
 * Holds write accessors for the ten memory-stage registers. The constructor gives the stage
 * indices 0 to 9, which line up one to one with MemoryRegister's field order (stat, iCd, iFn, cnd,
 * valE, valC, valA, dstE, dstM, valP) and with the field order here. Adding a register means
 * adding a field at the same position and extending the list.
 */
package unnamed;

public class MemoryInputs {
    // Forwarding inputs.
    public RegisterAccessor stat;
    public RegisterAccessor iCd;
    public RegisterAccessor iFn;

    public RegisterAccessor cnd;
    public RegisterAccessor valE;
    public RegisterAccessor valC;
    public RegisterAccessor valA;
    public RegisterAccessor dstE;
    public RegisterAccessor dstM;

    public RegisterAccessor valP;

    final MemoryRegister stage;

    public MemoryInputs(MemoryRegister stage) {
        this.stage = stage;
        // Maps the stage registers to the accessor fields of this class.
        this.stage.setInputIndices(0, // stat
                                   1, // iCd
                                   2, // iFn

                                   3, // cnd
                                   4, // valE
                                   5, // valC
                                   6, // valA
                                   7, // dstE
                                   8, // dstM

                                   9  // valP
                                   );
    }
}

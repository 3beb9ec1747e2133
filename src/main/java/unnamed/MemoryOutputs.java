/*
 * Holds readers for the same ten memory-stage registers, indexed 0 to 9 in MemoryRegister's field
 * order. The stall and bubble flags come after the readers and are not in the index list. The list
 * must keep the same length and order as the reader fields, or readers would be paired with the
 * wrong registers.
 */
package unnamed;

public class MemoryOutputs {
    public RegisterReader stat;
    public RegisterReader iCd;
    public RegisterReader iFn;

    public RegisterReader cnd;
    public RegisterReader valE;
    public RegisterReader valC;
    public RegisterReader valA;
    public RegisterReader dstE;
    public RegisterReader dstM;

    public RegisterReader valP;

    public boolean stall;

    public boolean bubble;

    final MemoryRegister stage;

    public MemoryOutputs(MemoryRegister stage) {
        this.stage = stage;
        // Maps the stage registers to the reader fields of this class.
        this.stage.setOutputIndices(0, // stat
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

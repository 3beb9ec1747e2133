/*
 * Holds readers for the same nine writeback registers, indexed 0 to 8 in WritebackRegister's field
 * order. The stall and bubble flags follow the readers and are outside the index list, so the list
 * must stay exactly as long as the reader fields.
 */
package unnamed;

public class WritebackOutputs {
    // Forwarding outputs.
    public RegisterReader stat;
    public RegisterReader iCd;
    public RegisterReader iFn;

    public RegisterReader cnd;
    public RegisterReader valE;
    public RegisterReader valM;
    public RegisterReader dstE;
    public RegisterReader dstM;

    public RegisterReader valP;

    public boolean stall;

    public boolean bubble;

    final WritebackRegister stage;

    public WritebackOutputs(WritebackRegister stage) {
        this.stage = stage;

        // Maps the stage registers to the reader fields of this class.
        this.stage.setOutputIndices(0, // stat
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

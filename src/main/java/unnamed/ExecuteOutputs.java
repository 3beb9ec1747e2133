/*
 * Holds readers for the outputs of an ExecuteRegister, plus stall and bubble control flags. The
 * constructor gives the register eleven output indices, from 0 for stat to 10 for valP, in the
 * same order as the eleven reader fields. Stall and bubble are not in the index list and stay
 * plain flags.
 */
package unnamed;

/**
 * Output ports of the {@link ExecuteRegister} stage.
 */
public class ExecuteOutputs {
    public RegisterReader stat;
    public RegisterReader iCd;
    public RegisterReader iFn;

    public RegisterReader valC;
    public RegisterReader valA;
    public RegisterReader valB;
    public RegisterReader dstE;
    public RegisterReader dstM;
    public RegisterReader srcA;
    public RegisterReader srcB;
    public RegisterReader valP;

    // Control.
    public boolean stall;
    public boolean bubble;

    final ExecuteRegister register;

    public ExecuteOutputs(ExecuteRegister register) {
        this.register = register;
        this.register.setOutputIndices(
                0,  // stat
                1,  // iCd
                2,  // iFn
                3,  // valC
                4,  // valA
                5,  // valB
                6,  // dstE
                7,  // dstM
                8,  // srcA
                9,  // srcB
                10  // valP
        );
    }

}

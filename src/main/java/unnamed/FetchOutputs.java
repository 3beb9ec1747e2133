/*
 * Holds readers for the fetch stage's prPC and pc registers. Only indices 0 and 1 are given, so
 * stat gets no reader here, and the stall and bubble flags are plain booleans outside the mapping.
 */
package unnamed;

/**
 * Output ports of the fetch stage.
 */
public class FetchOutputs {
    public RegisterReader prPC;

    public RegisterReader pc;

    public boolean stall;

    public boolean bubble;

    final FetchRegister stage;

    public FetchOutputs(FetchRegister stage) {
        this.stage = stage;

        // Map the stage registers to the reader fields of this class.
        this.stage.setOutputIndices(0, // prPC
                               1 // PC
                                    );
    }
}

/*
 * Holds write accessors for the fetch stage's prPC, pc and stat registers. On construction it
 * gives the stage indices 0 to 2, in the same order as these fields, so reordering fields here or
 * in FetchRegister shifts the mapping.
 */
package unnamed;

/**
 * Input ports of the fetch stage.
 */
public class FetchInputs {
    // Input ports.
    public RegisterAccessor prPC;

    public RegisterAccessor pc;

    public RegisterAccessor stat;

    final FetchRegister stage;

    public FetchInputs(FetchRegister stage) {
        this.stage = stage;

        // Map the stage registers to the accessor fields of this class.
        this.stage.setInputIndices(0, // prPC
                                   1, // pc
                                   2  // stat
                                   );
    }
}

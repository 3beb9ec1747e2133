/*
 * Groups the simulator's memory device, the standard register bank named "Register File", and a
 * list of further register banks. It also holds the register names used for the program counter
 * and the current instruction address.
 */
package unnamed;

import java.util.Vector;

/**
 * Memory and register files of the simulator.
 */
public class MachineState
{
    MachineState(MemoryDevice memory) {
        this.memory = memory;
    }
    
    public final MemoryDevice memory;
    public final RegisterBank registerFile = new RegisterBank("Register File");
    public final Vector<RegisterBank> registerFiles = new Vector<RegisterBank>();
    public static final String PC_REGISTER_NAME = "PC";
    public static final String CURRENT_ADDRESS_NAME = "CurrentInstructionAddress";
}

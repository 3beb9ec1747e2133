package unnamed;

/**
 * Exception thrown when the simulator implementation does
 * something wrong. 
 */
public class ImplementationException extends SimulatorException
{
    /**
     * Format of message, where %s is replaced by the
     * error message from the underlying exception.
     */
    static final String MESSAGE_FORMAT = "Implementation error, %s";
    
    public ImplementationException(SimulatorBase simulator) {
        super("");
        this.simulator = simulator;
    }
    
    /**
     * Creates a simulation exception for an implementation error.
     * @param simulator Simulator generating the error.
     * @param cause The underlying exception.
     */
    public ImplementationException(SimulatorBase simulator, RuntimeException cause) {
        super(String.format(MESSAGE_FORMAT, cause.getMessage()), cause);
        this.simulator = simulator;
    }
    
    /**
     * Creates a simulation exception for an implementation error.
     * @param simulator The simulator generating the error.
     * @param cause The underlying exception.
     * @param address The address of the instruction that caused the error.
     */
    public ImplementationException(SimulatorBase simulator, RuntimeException cause, int address) {
        super(String.format(MESSAGE_FORMAT, cause.getMessage()), address, cause);
        this.simulator = simulator;
    }
    
    /**
     * The simulator generating the exception.
     */
    final SimulatorBase simulator;
}

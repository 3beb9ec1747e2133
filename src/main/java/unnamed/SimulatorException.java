package unnamed;

/**
 * Base of the exceptions a simulation step ends with. The address is
 * that of the instruction that caused it, or -1 when unknown.
 */
@SuppressWarnings("serial")
public class SimulatorException extends Exception {
    public SimulatorException( String message ) {
        this( message, -1, null );
    }

    public SimulatorException( String message, int address ) {
        this( message, address, null );
    }

    public SimulatorException( String message, Throwable cause ) {
        this( message, -1, cause );
    }

    public SimulatorException( String message, int address, Throwable cause ) {
        super( message, cause );
        this.address = address;
    }

    public void setAddress( int address ) {
        this.address = address;
    }

    public int getAddress() { return address; }

    int address;
}

/*
 * Exception raised when a wait for a register's pending write fails; the message is filled with
 * the register name, and an address can be added.
 */
package unnamed;

@SuppressWarnings("serial")
public class TimingException extends SimulatorException {
    public TimingException( Register r ) {
        super( String.format( MESSAGE, r.name ) );
        register = r;
    }
    public TimingException( Register r, int address ) {
        super( String.format( MESSAGE, r.name ), address );
        register = r;
    }
    static final String MESSAGE = "Timing error on register %s";
    final Register register;
}

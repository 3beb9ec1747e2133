/*
 * Simulator exception with a fixed message, optionally carrying the address that failed.
 */
package unnamed;

@SuppressWarnings("serial")
public class InvalidAddressException extends SimulatorException {
  public InvalidAddressException( ) {
    super( MESSAGE );
  }
    public InvalidAddressException( int address ) {
        super( MESSAGE, address );
    }
    static final String MESSAGE = "Invalid address issued";
}

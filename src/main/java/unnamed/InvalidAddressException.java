package unnamed;

@SuppressWarnings("serial")
public class InvalidAddressException extends SimulatorException {
  public InvalidAddressException( ) {
    super( MESSAGE );
  }
    public InvalidAddressException( int line ) {
        super( MESSAGE, line );
    }
    static final String MESSAGE = "Invalid address issued";
}

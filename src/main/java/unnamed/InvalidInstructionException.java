/*
 * Simulator exception with a fixed message that records the processor; the four constructors add
 * an address, a causing exception, or both, and pass them to the superclass.
 */
package unnamed;

@SuppressWarnings("serial")
public class InvalidInstructionException extends SimulatorException {
    public InvalidInstructionException( SimulatorBase x ) {
        super( MESSAGE );
        processor = x;
    }

  public InvalidInstructionException( SimulatorBase x, int address ) {
        super( MESSAGE, address );
        processor = x;
    }
  
  public InvalidInstructionException( SimulatorBase x, Exception e ) {
      super( MESSAGE, e );
      processor = x;
  }

  public InvalidInstructionException( SimulatorBase x, Exception e, int address ) {
      super( MESSAGE, address, e );
      processor = x;
  }
    
    static final String MESSAGE = "Invalid instruction";
    final SimulatorBase processor;
}

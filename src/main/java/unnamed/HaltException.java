/*
 * Simulator exception with a fixed halt message that records the processor, optionally with the
 * address, passing a null cause to the superclass.
 */
package unnamed;

@SuppressWarnings("serial")
public class HaltException extends SimulatorException {
    public HaltException( SimulatorBase x ) {
        super( MESSAGE );
        processor = x;
    }

  public HaltException( SimulatorBase x, int address ) {
      super( MESSAGE, address, null );
      processor = x;
  }
  
    static final String MESSAGE = "HALT instruction executed";
    final SimulatorBase processor;
}

package unnamed;

@SuppressWarnings("serial")
public class HaltException extends SimulatorException {
    public HaltException( SimulatorBase x ) {
        super( MESSAGE );
        processor = x;
    }

  public HaltException( SimulatorBase x, int line ) {
      super( MESSAGE, line, null );
      processor = x;
  }
  
    static final String MESSAGE = "HALT instruction executed";
    final SimulatorBase processor;
}

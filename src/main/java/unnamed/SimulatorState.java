/*
 * Reads and writes registers by index through a RegisterBank, passing any MemoryAccessException on
 * to the caller.
 */
package unnamed;

public class SimulatorState {
  final RegisterBank buffer;
  
  public SimulatorState(RegisterBank bank) {
    buffer = bank;
  }
  
  public int readValue(int i) throws MemoryAccessException {
    return buffer.readRegisterValue(i);
  }
  
  public void writeValue(int i, long value) throws MemoryAccessException {
    buffer.writeRegisterValue(i, value);
  }
}

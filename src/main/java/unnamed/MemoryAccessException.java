/*
 * Checked exception that carries the RegisterBank an access was made on.
 */
package unnamed;

public class MemoryAccessException extends Exception {
  final RegisterBank buffer;
  
  public MemoryAccessException(RegisterBank buffer) {
    super();
    this.buffer = buffer;
  }
}

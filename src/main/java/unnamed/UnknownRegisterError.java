/*
 * Error raised for an unknown register name, recording the bank that was searched.
 */
package unnamed;

@SuppressWarnings("serial")
public class UnknownRegisterError extends Error {
  public UnknownRegisterError( RegisterBank b ) {
    bank = b;
  }
  final RegisterBank bank;
}

/*
 * Unchecked exception carrying the offending index and the values that would be accepted.
 */
package unnamed;

public class InvalidValueException extends RuntimeException {
  public int badIndex;
  public int[] validValues;
  
  public InvalidValueException(int badIndex, int[] validValues) {
    this.badIndex = badIndex;
    this.validValues = validValues;
  }
}

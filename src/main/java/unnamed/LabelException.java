/*
 * Unchecked exception whose message reports bad assembly text or labels.
 */
package unnamed;

public class LabelException extends RuntimeException {
  public LabelException(String message) {
    super(message);
  }
}

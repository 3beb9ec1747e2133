/*
 * Converts values with encode and decode, and accepts observers.
 */
package unnamed;

import java.util.Observer;

public interface ValueCodec {
  public void addObserver(Observer o);
  
  public Object encode(Object value);
  public Object decode(Object value);
}

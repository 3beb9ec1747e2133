/*
 * A Number that holds a long; intValue keeps only the low 32 bits, and floatValue can round values
 * above 2^24.
 */
package unnamed;

public class WideNumber extends Number {
  long value;
  
  public WideNumber(long l) { this.value = l; }
  
  @Override
  public int intValue() { return (int)value; }
  @Override
  public long longValue() { return value; }
  @Override
  public double doubleValue() { return value; }
  @Override
  public float floatValue() { return value; }
}

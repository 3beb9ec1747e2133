/*
 * A Number over a long for the value column; intValue keeps only the low 32 bits.
 */
package unnamed;

public class DataValue extends Number {
  long value;
  
  public DataValue(long l) { this.value = l; }
  
  @Override
  public int intValue() { return (int)value; }
  @Override
  public long longValue() { return value; }
  @Override
  public double doubleValue() { return value; }
  @Override
  public float floatValue() { return value; }
}

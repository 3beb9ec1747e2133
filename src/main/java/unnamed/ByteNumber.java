/*
 * A Number holding one byte; every accessor widens the stored byte with sign extension, so a byte
 * of -1 gives intValue -1 and doubleValue -1.0.
 */
package unnamed;

public class ByteNumber extends Number {
  byte value;
  
  public ByteNumber(byte b) { this.value = b; }
  
  @Override
  public byte byteValue() { return value; }
  @Override
  public short shortValue() { return value; }
  @Override
  public int intValue() { return value; }
  @Override
  public long longValue() { return value; }
  @Override
  public double doubleValue() { return value; }
  @Override
  public float floatValue() { return value; }
  
  public Number toNumber() { return value; }
}

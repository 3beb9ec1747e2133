package unnamed;

public class ByteNumber extends Number {
  byte value;
  
  public ByteNumber(byte b) { this.value = b; }
  
  @Override
  public byte byteValue() { return value; }
  @Override
  public short shortValue() { return (short)value; }
  @Override
  public int intValue() { return (int)value; }
  @Override
  public long longValue() { return (long)value; }
  @Override
  public double doubleValue() { return (double)value; }
  @Override
  public float floatValue() { return (float)value; }
  
  public Number toNumber() { return value; }
}

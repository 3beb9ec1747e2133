/*
 * A bit string of bitLength bits stored right-aligned in a long, most significant bit first;
 * StateSnapshot builds these, and append joins them in place. toBytes packs the bits big-endian
 * into whole bytes, and writeTo puts those bytes into column 1 of a RegisterBase starting at row
 * offset.
 */
package unnamed;

public class Memory {  
  int bitLength;
  long bits;
  
  /**
   * Keeps only the low bitLength bits of the argument: Memory(3, 0b1101) holds 0b101.
   */
  public Memory(int bitLength, long bits) {
    this.bitLength = bitLength;
    this.bits = 0;
    for(int i = 0; i < this.bitLength; i++) {
      this.bits = this.bits << 1 | 
          (bits >> (this.bitLength - 1 - i) & 1);
    }
  }
  
  public Memory(Memory m) { 
    this(m.bitLength, m.bits); 
  }
  
  public Memory() { this(0, 0); }
  
  public int getBitLength() {
    return bitLength;
  }
  
  public long getBits() {
    return bits;
  }
  
  /**
   * Positions count from the most significant bit; with the 8 bits 0b10110000, extractBits(0, 3)
   * is 5.
   */
  public int extractBits(int position, int nBits) {
    int ret = 0;
    
    for(int i = position; i < position + nBits; i++) {
      ret = (ret << 1  |
        (int)((bits >> this.bitLength - i - 1) & 1));
    }
    
    return ret;
  }
  
  public Memory append(Memory m) {
    bits = this.bits << m.bitLength | m.bits;
    bitLength += m.bitLength;
    return this;
  }
  
  public Byte[] toBytes() {
    int len = byteLength();
    Byte[] ret = new Byte[len];
    
    for(int i = 0; i < len; i++)
      ret[i] = (byte)(bits >> (len - 1 - i) * 8);
    
    return ret;
  }
  
  public void writeTo(RegisterBase mem, int offset) {
    mem.insertValuesAt(toBytes(), offset, 1);
  }
  
  public int byteLength() {
    return (bitLength + 7) / 8;
  }
  
  @Override
  public boolean equals(Object o) {
    if(o instanceof Memory) {
      Memory m = (Memory)o;
      
      return bitLength == m.bitLength && bits == m.bits;
    }
    
    return false;
  }
  
  @Override
  public int hashCode() {
    return bitLength + (int)bits;
  }
}

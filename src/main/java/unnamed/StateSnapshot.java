/*
 * Reads bit fields, most significant bit first, from the bytes in column 1 of a RegisterBase
 * starting at row offset, and caches each byte on first use. mark and reset save and restore the
 * bit position.
 */
package unnamed;

import java.util.Vector;

public class StateSnapshot {
  RegisterBase source;
  int offset;
  Vector<Byte> cache;
  int bitPos;
  int markPos;
  
  public StateSnapshot(RegisterBase source, int offset) {
    this.source = source;
    this.offset = offset;
    bitPos = 0;
    markPos = 0;
    cache = new Vector<Byte>();
  }
  
  public byte byteAt(int i) {
    if(cache.size() <= i)
      cache.setSize(i + 1);
    if(cache.get(i) == null)
      cache.set(i, 
          (Byte)source.getValueAt(offset + i, 1));
    
    return cache.get(i);
  }
  
  /**
   * A field that crosses a byte boundary is split, and the left read advances bitPos first; at
   * bitPos 2, reading 3 bits of 0b10110100 gives 0b110.
   */
  public Memory readBits(int nBits) {
    int bitOffset = bitPos % 8;
    
    if(nBits == 0)
      return new Memory();
    if((bitOffset + nBits) > 8)
      return readBits(8 - bitOffset).append(
          readBits(nBits - (8 - bitOffset)));
      
    int val = byteAt(bitPos / 8) & 0xff;
    Memory ret = new Memory(nBits, 
        (((val << bitOffset) >> (8 - nBits)) & 0xff));
    bitPos += nBits;
    return ret;
  }
  
  public void skipBits(int bits) {
    bitPos += bits;
  }

  public void mark() {
    markPos = bitPos;
  }
  
  public void reset() {
    bitPos = markPos;
  }
}

/*
 * Wraps one byte: value() reads it unsigned, so byte -1 reads as 255. fromBytes and toBytes
 * convert whole arrays element by element, keeping the raw signed byte.
 */
package unnamed;

/**
 * One byte of memory, read unsigned.
 */
public class MemoryCell {
  final byte value;

  public MemoryCell(byte b) { this.value = b; }

  public int value() { return value & 0xff; }

  public static MemoryCell[] fromBytes(byte[] bytes) {
    MemoryCell[] cells = new MemoryCell[bytes.length];
    for(int i = 0; i < bytes.length; i++)
      cells[i] = new MemoryCell(bytes[i]);
    return cells;
  }

  public static byte[] toBytes(MemoryCell[] cells) {
    byte[] bytes = new byte[cells.length];
    for(int i = 0; i < cells.length; i++)
      bytes[i] = cells[i].value;
    return bytes;
  }
}

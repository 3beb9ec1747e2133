/*
 * Interface for reading, writing at an offset and appending byte arrays.
 */
package unnamed;

public interface ByteSource {
  public byte[] readBytes(int offset, int nBytes);
  public int writeBytes(int offset, byte[] bytes);
  public int appendBytes(byte[] bytes);
}

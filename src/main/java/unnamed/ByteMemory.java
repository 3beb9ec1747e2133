/*
 * Stores memory as a fixed-size byte array. Reads return a fresh copy of the requested bytes, and
 * writes copy bytes in. Both check the whole range against the array before touching it.
 */
package unnamed;

/**
 * A simple little-endian byte-array memory device. Accesses must be aligned
 * to their width.
 *
 */
public class ByteMemory extends MemoryDevice {
    private byte[] bytes;

    /**
     * Creates new memory.
     *
     * @param size the size of the memory in bytes.
     */
    public ByteMemory(int size) {
        bytes = new byte[size];
    }

    @Override
    protected boolean checkRange(int address, int width) {
        // Checks alignment only: address 8 with width 4 passes, while address 6 with width 4
        // leaves remainder 2 and fails.
        return (address % width) == 0;
    }

    @Override
    public int toInt(byte lsb, byte b2, byte b3, byte msb) {
        // Bytes 0x78, 0x56, 0x34, 0x12 from lsb to msb give 0x12345678. Masking with 0xff stops a
        // negative byte from sign-extending into the higher bytes.
        return ((msb & 0xff) << 24) | ((b3 & 0xff) << 16)
                | ((b2 & 0xff) << 8) | (lsb & 0xff);
    }

    @Override
    public byte[] toBytes(int value) {
        byte[] ret = new byte[4];

        // The reverse of toInt: index 0 gets the least significant byte, so 0x12345678 becomes
        // 0x78, 0x56, 0x34, 0x12.
        ret[3] = (byte)(value >>> 24);
        ret[2] = (byte)(value >>> 16);
        ret[1] = (byte)(value >>> 8);
        ret[0] = (byte)value;

        return ret;
    }

    @Override
    protected byte[] readBytes(int address, int width)
            throws InvalidAddressException {
        // The last byte touched must lie inside the array: in 16 bytes, address 12 with width 4
        // ends at 15 and passes, while address 13 ends at 16 and throws.
        if (address < 0 || (address + width - 1) >= bytes.length)
            throw new InvalidAddressException();

        byte[] ret = new byte[width];
        for (int i = 0; i < ret.length; ++i)
            ret[i] = bytes[address + i];

        return ret;
    }

    @Override
    protected void writeBytes(int address, byte[] newBytes)
            throws InvalidAddressException {
        // The whole range is checked before any byte is written, so a rejected write changes
        // nothing.
        if (address < 0 || (address + newBytes.length - 1) >= bytes.length)
            throw new InvalidAddressException();

        for (int i = 0; i < newBytes.length; ++i)
            bytes[address + i] = newBytes[i];
    }

    @Override
    public int size() {
        return bytes.length;
    }
}

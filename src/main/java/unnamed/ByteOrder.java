/*
 * Byte order of multi-byte values, read by InstructionSetBase.convertByteOrder.
 */
package unnamed;

public enum ByteOrder {
    BIG,
    LITTLE
}

/*
 * Represents a data row of 1, 2 or 4 bytes and renders it as a .byte, .word or .long directive. A
 * value is either read from the current state at an address or built from a raw integer converted
 * to the program's byte order, and formatDirective converts it back before printing. isReadOnly
 * compares the last symbol name looked up for the value with a fresh lookup and caches the new
 * one. A change in the address book therefore makes the line report read-only and visible once.
 */
package unnamed;

public class DataLine extends ProgramLine {
	String formattedValue;
	DataLine(SegmentEditor program, int address, Memory value, String label, String comment) {
		super(program, address, value, label, comment);
		// Stays null until lookupSymbol runs; isReadOnly treats null as an empty name.
		this.formattedValue = null;
	}

	public static DataLine fromLocation(SegmentEditor program, int address, int size, String label, String comment) {
		// size is in bytes while readBits takes bits, so a 4-byte line reads 32 bits.
		return new DataLine(program, address,
				(new StateSnapshot(program, address)).readBits(size * 8), label,
                comment);
	}

	public static DataLine fromRaw(SegmentEditor program, int address, int value, int size, String label, String comment) {
		return new DataLine(program, address,
				new Memory(size * 8, program.convertByteOrder(value, size)), label,
                comment);
	}

	public static DataLine createLong(SegmentEditor program, int address, int value, String label, String comment) {
		return fromRaw(program, address, value, 4, label, comment);
	}

	@Override
	public void copyFrom(ProgramLine other) {
		super.copyFrom(other);
		this.formattedValue = ((DataLine) other).formattedValue;
	}

	String formatDirective(Memory value) {
		String data = null;
		if (value.getBitLength() == 8) {
			// Only 8, 16 and 32 bits are formatted; any other length returns null.
			data = String.format(".byte 0x%x", owner.convertByteOrder((int)value.getBits(), 1));
		}
		else if (value.getBitLength() == 16) {
			data = String.format(".word 0x%x", owner.convertByteOrder((int)value.getBits(), 2));
		}
		else if (value.getBitLength() == 32) {
			data = String.format(".long 0x%x", owner.convertByteOrder((int)value.getBits(), 4));
		}
		else assert(false);
		return data;
	}

	@Override
	public String getAssembly() { return formatDirective(this.value); }

	@Override
	String getSummary() { return formatDirective(this.getEffectiveValue()); }

	@Override
	public String getDescription() {
		// One zero-padded hex digit per 4 bits: a 16-bit value builds the format %04x, so 0x3a
		// prints as 003a.
		final String fmt = String.format("%%0%dx",value.getBitLength() / 4);
		return String.format(fmt, value.getBits());
	}

	String lookupSymbol() {
		formattedValue = owner.getAddressBook().findName(owner.convertByteOrder((int)value.getBits(), getByteLength()));
		return formattedValue;
	}

	@Override
	boolean isReadOnly() {
		String formatted = this.formattedValue != null ? this.formattedValue : "";
		// lookupSymbol overwrites formattedValue, so a second call with no address-book change
		// returns false.
		String exists = this.lookupSymbol();
		if (exists == null) exists = "";
		return !formatted.trim().equals(exists.trim());
	}

	@Override
	boolean isVisible() {
		return isReadOnly();
	}
}

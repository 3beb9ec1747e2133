/*
 * Represents one decoded instruction row: the decoder chosen for its address, the bits that
 * decoder covers, and the last formatted assembly text. A line is built from existing memory
 * (tryCreate), from the default decoder and memory (createEmpty), or by encoding field values for
 * an opcode (createWithData). tryCreate and createWithData return null when no decoder exists.
 * Every getAssembly or getSummary call replaces the cached text. isReadOnly relies on this: when a
 * fresh format differs from the cache, it sends the old text back through the editor's assembler.
 */
package unnamed;

public class InstructionLine extends ProgramLine {
	private InstructionDecoder formatter;
	private String assembled;

	InstructionLine(SegmentEditor program, Integer address,
                    InstructionDecoder formatter, Memory value,
                    String label, String comment) {
		super(program, address, value, label, comment);
		assert value != null;
		this.formatter = formatter;
		this.assembled = null;
		// Fills assembled at construction so the isReadOnly and isVisible comparisons have a
		// baseline.
		this.getAssembly();
	}

	public static InstructionLine tryCreate(SegmentEditor program, int address, String label, String comment) {
		InstructionDecoder formatter = program.findDecoder(address);
		if (formatter != null) {
			// Reads exactly as many bits as the decoder's target size.
			Memory value = (new StateSnapshot(program, address)).readBits(formatter.getTarget().getSize());
			return new InstructionLine(program, address, formatter, value, label, comment);
		}
		else return null;
	}

	@Override
	public void copyFrom(ProgramLine other) {
		super.copyFrom(other);
		final InstructionLine it = ((InstructionLine) other);
		this.formatter = it.formatter;
		this.assembled = it.assembled;
	}

	public static InstructionLine createEmpty(SegmentEditor program, int address, String label, String comment) {
		return new InstructionLine(program, address, program.defaultDecoder(),
                program.defaultMemory(), label, comment);
	}

	public static InstructionLine createWithData(SegmentEditor program, int address,
                                                 int opcode, int[] fields,
                                                 String label, String comment) {
		InstructionDecoder formatter = program.decoderFor(opcode);
		if (formatter != null) {
			return new InstructionLine(program,
                    address, formatter, formatter.decodeAt(new FieldValues(fields), address),
                    label, comment);
		}
		else return null;
	}

	@Override
	boolean refresh() {
		boolean actual = super.refresh();
		if (actual) {
			formatter = owner.findDecoder(address);
			// Picks the decoder again because memory at the address may now decode differently;
			// when none matches, the old bits stay and getAssembly yields an empty string.
			if (formatter != null) value = (new StateSnapshot(owner, address)).readBits(formatter.getTarget().getSize());
			getAssembly();
		}
		return actual;
	}

	private void writeAssembly(String assembled) {
		// The cache is updated only after assemble succeeds; a LabelException is rethrown as an
		// unchecked AssertionError.
		try { owner.assemble(address, name, assembled, comment); this.assembled = assembled; }
		catch (LabelException n) { throw new AssertionError(n); }
	}

	@Override
	public String getAssembly() {
		assembled = this.formatter != null ? this.formatter.getTarget().formatPrimary(value, 0, address) : "";
		return assembled;
	}

	@Override
	String getSummary() {
		assembled = this.formatter != null ? this.formatter.getTarget().formatPrimary(getEffectiveValue(), 0, address) : "";
		return assembled;
	}

	String formatOperands() {
		return this.formatter != null ? this.formatter.getTarget().formatSecondary(value, 0, address) : "";
	}

	@Override
	public String getDescription() {
		// A "?" marks a line that has no decoder.
		return this.formatter != null ? this.formatter.getTarget().formatHex(value, 0, address) : "?";
	}

	@Override
	boolean isReadOnly() {
		// this.assembled is read before getAssembly replaces it, so the comparison is old text
		// against freshly formatted text; the local copy keeps the old text to write back.
		String assembled = this.assembled;
		if (this.assembled != null && !this.assembled.equals(this.getAssembly())) {
			writeAssembly(assembled);
			return true;
		}
		return false;
	}

	@Override
	boolean isVisible() {
		// Same comparison as isReadOnly, but nothing is written back; getAssembly still replaces
		// the cache, so an immediate second call returns false.
		if (assembled != null && !this.assembled.equals(this.getAssembly())) return true;
		return false;
	}
}

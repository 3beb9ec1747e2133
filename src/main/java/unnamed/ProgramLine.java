package unnamed;

public abstract class ProgramLine {
	protected SegmentEditor owner;
	protected int address;
	protected Memory value;
	protected String name;
	protected String comment;
	
	/** Holds the value saved by saveOldValue(); null if none was saved. */
	protected Memory oldValue;
	
	public ProgramLine(SegmentEditor owner, int address, Memory value, String name, String comment) {
		this.owner = owner;
		this.address = address;
		this.value = value;
		this.name = name;
		this.comment = comment;
		this.oldValue = null;
	}
	
	public boolean hasSameValue(ProgramLine item) {
		return value.equals(item.value);
	}
	
	public void copyFrom(ProgramLine item) {
		this.owner = item.owner;
		this.address = item.address;
		this.value = item.value;
		this.name = item.name;
		this.comment = item.comment;
		this.oldValue = item.oldValue;
	}
	
	public void saveOldValue() {
		oldValue = value;
	}
	
	/** Writes the saved old value back to memory if it differs from the current value.
	 */
	public void restoreValue() {
		if (oldValue != null && !oldValue.equals(value)) {
			oldValue.writeTo(owner, address);
		}
	}
	
	public int getAddress() { return address; }
	Memory getValue() { return value; }
	
	Memory getEffectiveValue() { return oldValue != null ? oldValue : value; }
	
	public int getByteLength() { return value.byteLength(); }
	
	public String getName() { return name; }
	public String getComment() { return comment; }

	void setAddress(int address) { this.address = address; }
	void setName(String name) {
		this.name = name;
		owner.getAddressBook().updateItem(this);
	}
	void setValue(Memory value) { this.value = value; }
	void setComment(String comment) { this.comment = comment; }
	
	/** Rewrites the value to the actual memory if the memory currently holds a different value.
	 */
	void commit() {
		Memory current = new StateSnapshot(owner, address).readBits(value.getBitLength());
		if (!value.equals(current)) {
			value.writeTo(owner, address);
		}
	}

	/** Synchronizes this object value with the value in the memory. Returns true if the value changed.
	 */
	boolean refresh() {
		Memory current = new StateSnapshot(owner, address).readBits(value.getBitLength());
		if (!current.equals(value)) {
			value = current;
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public boolean equals(Object o) {
		if (o instanceof ProgramLine) {
			ProgramLine item = (ProgramLine) o;
			return
					this.getAddress() == item.getAddress()
					&& this.getValue().equals(item.getValue())
					&& this.getName().equals(item.getName())
					&& this.getComment().equals(item.getComment());
		} else {
			return false;
		}
	}
	
	@Override
	public int hashCode() {
		return
				getAddress()
				+ getValue().hashCode()
				 + getName().hashCode()
				  + getComment().hashCode();
	}
	
	public abstract String getAssembly();
	
	/** Returns a generic description of the underlying value.
	 */
	abstract String getSummary();
	
	/** Returns a comprehensive description of the underlying value.
	 */
	public abstract String getDescription();

	abstract boolean isReadOnly();
	
	abstract boolean isVisible();
}

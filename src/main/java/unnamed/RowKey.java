/*
 * Identifies a listing line by its address and bit contents. Lines at one address with equal bits
 * give equal keys whatever their owner, and the hash adds the address to the bits' hash.
 */
package unnamed;

class RowKey {
	private int address;
	private Memory contents;
	final ListingTableModel owner;

	public RowKey(ListingTableModel owner, ProgramLine line) {
		this.owner = owner;
		this.address = line.getAddress();
		this.contents = line.getValue();
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof RowKey) {
			RowKey other = (RowKey) o;
			return this.address == other.address && this.contents.equals(other.contents);
		}
		return false;
	}

	@Override
	public int hashCode() { return address + contents.hashCode(); }
}

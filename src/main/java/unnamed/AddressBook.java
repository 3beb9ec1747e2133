/*
 * Keeps a two-way mapping between integer addresses and names, so each name points to one address
 * and each address to one name, and notifies observers with a ChangeEvent after user edits. Both
 * update methods first drop stale entries for the affected address and name, then insert the new
 * pair. A null or blank name only removes entries. encode and decode expose the same two lookups
 * as a ValueCodec.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;
import java.util.Observable;
import java.util.Vector;

public class AddressBook extends Observable implements ValueCodec
{
	final SegmentEditor model;
	
	Map<Integer, String> addressToName = new HashMap<>();
	private Map<String, Integer> nameToAddress = new HashMap<>();
	
	public AddressBook(SegmentEditor model) {
		this.model = model;
	}
	
	public Integer findAddress(String name) {
		return nameToAddress.get(name);
	}
	
	public String findName(Integer address) {
		return addressToName.get(address);
	}
	
	public void updateItems(Vector<ProgramLine> items) {
		if (items.size() > 0) {
			for (ProgramLine item : items) {
				String name = item.getName();
				// Drops the name currently held at this item's address, so a rename doesn't leave
				// the old name pointing here.
				nameToAddress.remove(addressToName.remove(item.getAddress()));
				if (name != null && !name.trim().equals("")) {
					// All removals finish before any insertion, so swapping names in one batch (A
					// at 1 and B at 2 becoming B at 1 and A at 2) never deletes a freshly added
					// pair.
					addressToName.remove(nameToAddress.get(name));
					nameToAddress.remove(name);
				}
			}
			
			for (ProgramLine item : items) {
				String name = item.getName();
				Integer address = item.getAddress();
				if (name != null && !name.trim().equals("")) {
					addressToName.put(address, name);
					nameToAddress.put(name, address);
				}
			}
			
			setChanged();
			// The event carries only the first item's address, even when several items changed.
			notifyObservers(new ChangeEvent(ChangeType.WRITE_BY_USER, items.get(0).getAddress(), ChangeKind.ADDRESS_CHANGE.ordinal()));
		}
	}
	
	public void updateItem(ProgramLine item) {
		
		String name = item.getName();
		int address = item.getAddress();
		
		String oldName = addressToName.get(address);
		if (oldName == null || !oldName.equals(name)) {
			
			if (oldName != null) {
				addressToName.remove(address);
				nameToAddress.remove(oldName);
			}
			
			// A name already used at another address is taken from there, which makes the kind
			// ADDRESS_CHANGE; otherwise it is ADD_OR_REMOVE.
			Integer existing = nameToAddress.get(name);
			ChangeKind kind;
			if (existing != null) {
				addressToName.remove(existing);
				nameToAddress.remove(name);
				kind = ChangeKind.ADDRESS_CHANGE;
			} else {
				kind = ChangeKind.ADD_OR_REMOVE;
			}
			
			boolean ok = name != null && !name.trim().equals("");
			if (ok) {
				addressToName.put(address, name);
				nameToAddress.put(name, address);
			}
			
			// Setting a blank name on an unnamed address changes nothing, so no event is sent.
			if (ok || oldName != null || existing != null) {
				setChanged();
				notifyObservers(new ChangeEvent(ChangeType.WRITE_BY_USER, address, kind.ordinal()));
			}
		}
	}
	
	public void removeItem(ProgramLine item) {
		
		String name = item.getName();
		boolean valid = name != null && !name.trim().equals("");
		
		if (valid) {
			// The lookup is by name, not by the item's address, so the name is removed wherever it
			// currently lives.
			Integer address = nameToAddress.get(name);
			
			if (address != null) {
				addressToName.remove(address);
				nameToAddress.remove(name);
				
				setChanged();				
				notifyObservers(new ChangeEvent(ChangeType.WRITE_BY_USER, address, ChangeKind.ADD_OR_REMOVE.ordinal()));
			}
		}
	}
	
	/**
	 * Unlike the update methods, clearing sends no notification.
	 */
	public void clear() {
		addressToName.clear();
		nameToAddress.clear();
	}

	@Override
	public Object encode(Object value) {
		// The value is used as an address key, and an unknown key gives null.
		return addressToName.get(value);
	}

	@Override
	public Object decode(Object name) {
		return nameToAddress.get(name);
	}
}

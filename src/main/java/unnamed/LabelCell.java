/*
 * Holds the text of one label cell at a fixed address in a DataTable. setValue rejects a name that
 * the editor's address book gives to a different address.
 */
package unnamed;

public class LabelCell
{
    public LabelCell(DataTable owner, int address, String s) {
        this.owner = owner;
        this.address = address;
        this.text = s;
    }
    
    @Override
    public String toString() {
        return text;
    }
    
    public void setValue(String value)
    {
        String newName = value.trim();
        if (newName.equals(text)) {
            return;
        }

        Integer otherAddress = owner.editor.getAddressBook().findAddress(newName);
        // The trimmed name is accepted if the address book does not know it or maps it to this
        // address, though the untrimmed value is stored; any other address raises LabelException.
        if (otherAddress == null ||otherAddress == address) {
            text = value;
        } else {
            throw new LabelException("Duplicate label.");
        }
    }

    int address;
    String text;

    final DataTable owner;
}

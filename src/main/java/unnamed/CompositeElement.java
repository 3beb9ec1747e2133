/*
 * Combines a fixed list of child format elements that sit back to back in the bit stream. Each
 * formatting pass walks the children in order, giving each the running bit offset and then
 * advancing it by that child's size, so each child reads its own slice. Primary and secondary text
 * are then built by picking child outputs by index and passing each through its paired format
 * string. Reads concatenate the children's Memory results in child order.
 */
package unnamed;

public class CompositeElement implements FormatElement {
    FormatElement[] elements;

    /**
     * Parallel to formats: entry i names the child whose primary text fills formats[i]. Indices
     * may repeat or skip children, and each must be below elements.length.
     */
    int[] formatIndices;

    String[] formats;

    /**
     * Same pairing as formatIndices, but for secondary text and valFormats.
     */
    int[] values;

    String[] valFormats;

    final InstructionSetBase owner;

    public CompositeElement(InstructionSetBase owner, FormatElement[] elems, int[] at, String[] form, int[] vals, String[] valForms) {
        this.owner = owner;
        elements = elems;
        formatIndices = at;
        formats = form;
        values = vals;
        valFormats = valForms;
    }

    @Override
    public String formatHex(Memory state, int offsetInBits, int address) {
        String result = "";
        for (int i = 0; i < elements.length; i++) {
            result = result.concat(elements[i].formatHex(state, offsetInBits, address));
            // Without this advance every child would read from the composite's starting bit.
            offsetInBits += elements[i].getSize();
        }
        return result;
    }

    @Override
    public String formatPrimary(Memory state, int offsetInBits, int address) {
        String[] auxPrint = new String[elements.length];
        String result = "";
        for (int i = 0; i < elements.length; i++) {
            auxPrint[i] = elements[i].formatPrimary(state, offsetInBits, address);
            offsetInBits += elements[i].getSize();
        }
        for (int i = 0; i < formatIndices.length; i++) {
            // Example: formatIndices {1, 0} and formats {"%s,", " %s"} print the second child's
            // text before the first child's.
            result += String.format(formats[i], auxPrint[formatIndices[i]]);
        }
        return result;
    }

    @Override
    public String formatSecondary(Memory state, int offsetInBits, int address) {
        String[] auxPrint = new String[elements.length];
        String result = "";
        for (int i = 0; i < elements.length; i++) {
            auxPrint[i] = elements[i].formatSecondary(state, offsetInBits, address);
            offsetInBits += elements[i].getSize();
        }
        for (int i = 0; i < values.length; i++) {
            result += String.format(valFormats[i], auxPrint[values[i]]);
        }
        return result;
    }

    @Override
    public Memory readValueAt(FieldValues fields, int address) {
        Memory result = new Memory();
        for (int i = 0; i < elements.length; i++) {
            result = result.append(elements[i].readValueAt(fields, address));
        }
        return result;
    }

    @Override
    public Memory readValue(StateSnapshot state) {
        Memory result = new Memory();
        for (int i = 0; i < elements.length; i++) {
            result = result.append(elements[i].readValue(state));
        }
        return result;
    }

    @Override
    public int getSize() {
        int size = 0;
        for (int i = 0; i < elements.length; i++) {
            size += elements[i].getSize();
        }
        return size;
    }

    @Override
    public int getOffset() {
        // Whole bytes, rounded down: 12 bits of children give 1.
        return getSize() / 8;
    }

    @Override
    public int indexOf(FormatElement e) {
        // Sums the sizes of the children before e to get its bit position inside the composite.
        // Matching is by identity, and only direct children are found; anything else throws.
        int result = 0;
        for (int i = 0; i < elements.length; i++) {
            if (elements[i] == e) {
                return result;
            }
            result += elements[i].getSize();
        }
        throw new RuntimeException();
    }

    @Override
    public FormatElement adapt(Class<?> type) {
        // The first child whose adapt returns non-null wins, searching in child order; if no child
        // yields one, it throws.
        for (int i = 0; i < elements.length; i++) {
            FormatElement result = elements[i].adapt(type);
            if (result != null)
                return result;
        }
        throw new RuntimeException();
    }

}

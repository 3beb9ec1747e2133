/*
 * Base for instruction sets. It keeps the formats as decoders keyed by opcode, a default decoder
 * with its decoded state, the byte order, and a sink that receives written text. Subclasses fill
 * the table with addElement and then call select; getCurrent and getCurrentState assert that
 * select has run.
 */
package unnamed;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public abstract class InstructionSetBase {
    private String name;

    private ByteOrder byteOrder;

    private Sink sink;

    /***
     * Set of known formats.
     */
    private Map<Integer, InstructionDecoder> entriesByIndex;

    /**
     * Address-to-label map; null until setNames is called.
     */
    Map<Integer, String> names;

    private InstructionDecoder current = null;

    private Memory currentState = null;

    public InstructionSetBase(String name, ByteOrder byteOrder, Sink sink) {
        this.name = name;
        this.sink = sink;
        this.byteOrder = byteOrder;
        this.entriesByIndex = new HashMap<Integer, InstructionDecoder>();
        names = null;
    }

    void setNames(Map<Integer, String> names) {
        this.names = names;
    }

    public String getName() {
        return name;
    }

    protected void addElement(int index, FormatElement element) {
        entriesByIndex.put(index, new InstructionDecoder(this, index, element));
    }

    protected void select(int index) {
        current = entriesByIndex.get(index);
        assert current != null;
        // With an unknown index the assert fails when assertions are on; otherwise current is null
        // and decodeAt throws NullPointerException.
        currentState = current.decodeAt(new FieldValues(0), 0);
    }

    public InstructionDecoder getCurrent() {
        assert current != null;
        return current;
    }

    public Memory getCurrentState() {
        assert currentState != null;
        return currentState;
    }

    int signExtend(int val, int size) {
        // The arithmetic shift copies bit size-1 upward: signExtend(0xF, 4) is -1 and
        // signExtend(0x7, 4) is 7.
        return val << (32 - size) >> (32 - size);
    }

    InstructionDecoder getEntry(int command) {
        return entriesByIndex.get(command);
    }

    InstructionDecoder findEntry(StateSnapshot memory) {
        for (InstructionDecoder form : entriesByIndex.values()) {
            // Reset before each try, so every format reads from the snapshot's start; the first
            // match in the map's iteration order wins, and null means none matched.
            memory.reset();
            if (form.decodeIfMatch(memory) != null)
                return form;
        }
        return null;
    }

    public int convertByteOrder(int value, int length) {
        int result = 0;

        // BIG passes the value through. LITTLE reverses its low length bytes, so 0x1234 with
        // length 2 gives 0x3412, and bytes above length are dropped.
        switch (byteOrder) {
            case BIG:
                result = value;
                break;
            case LITTLE:
                for (int i = 0; i < length; i++) {
                    result = (result << 8) | ((value >> (i * 8)) & 0xFF);
                }
        }
        return result;
    }

    void writeText(String before, SegmentEditor seg) throws IOException {
        sink.writeText(before, seg);
    }

    void writeField(int at, String before, String decode, String after, SegmentEditor seg) {
        sink.writeField(at, before, decode, after, seg);
    }

    void writeRecord(int at, String before, String decode, String after, SegmentEditor seg) {
        sink.writeRecord(at, before, decode, after, seg);
    }

    void writeLabel(String label, SegmentEditor seg) {
        sink.writeLabel(label, seg);
    }

}

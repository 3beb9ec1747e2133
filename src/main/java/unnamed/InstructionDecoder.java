/*
 * Recognises and decodes one instruction format identified by an opcode value. The constructor
 * finds the opcode field within the target format, decodeIfMatch tests that field, and decodeAt
 * encodes with the opcode placed before the given field values.
 */
package unnamed;

class InstructionDecoder
{
    int opcode;
    FormatElement target;
    OpcodeMatcher matcher;
    int matcherIndex;
    
    InstructionDecoder(InstructionSetBase owner, int opcode, FormatElement target) {
        this.owner = owner;
        this.opcode = opcode;
        this.target = target;
        matcher = (OpcodeMatcher)this.target.adapt(OpcodeMatcher.class);
        matcherIndex = this.target.indexOf(matcher);
    }

    Memory decodeIfMatch(StateSnapshot state) {
        // mark and reset surround the opcode check, so a match reads target from the instruction's
        // start, and a mismatch returns null after the reset.
        state.mark();
        state.skipBits(matcherIndex);
        Memory opcodeMemory = matcher.readValue(state);
        boolean match = (int) opcodeMemory.getBits() == opcode;
        state.reset();
        if (match) {
            return target.readValue(state);
        }
        else {
            return null;
        }
    }

    Memory decodeAt(FieldValues fields, int address) {
        return target.readValueAt(new FieldValues(opcode).append(fields), address);
    }

    FormatElement getTarget() {
        return target;
    }

    final InstructionSetBase owner;
}

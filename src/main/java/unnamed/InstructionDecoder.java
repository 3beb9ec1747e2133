package unnamed;

class InstructionDecoder
{
    int opcode;
    Processor target;
    OpcodeMatcher matcher;
    int matcherIndex;
    
    InstructionDecoder(CpuCore3 embed, int opcode, Processor target) {
        this.owner = embed;
        this.opcode = opcode;
        this.target = target;
        matcher = (OpcodeMatcher)this.target.adapt(OpcodeMatcher.class);
        matcherIndex = this.target.indexOf(matcher);
    }

    Memory decodeIfMatch(StateSnapshot state) {
        state.mark();
        state.select(matcherIndex);
        Memory opcodeMemory = matcher.readValue(state);
        boolean match = opcodeMemory.readOpcode() == opcode;
        state.restore();
        if (match) {
            return target.readValue(state);
        }
        else {
            return null;
        }
    }

    Memory decodeAt(Address address, int offset) {
        return target.readValueAt(new Address(opcode).plus(address), offset);
    }

    Processor getTarget() {
        return target;
    }

    final CpuCore3 owner;
}

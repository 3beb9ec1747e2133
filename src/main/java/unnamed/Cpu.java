package unnamed;

public class Cpu extends Processor {
    public Cpu(String name, MemoryDevice memory) {
        super(name, memory);
    }

    @Override
    protected void beforeExecute() {
        fetch();
    }

    @Override
    protected void onStart() {

    }

    @Override
    protected void onStop() {

    }

    @Override
    protected void onReset() {

    }

    @Override
    protected void onHalt() {

    }

    // Flags: 0x100 = zero, 0x10 = sign, 0x1 = overflow
    private boolean testCondition(int cond) throws InvalidInstructionException {
        boolean zero = (status.flags.get() & 0x100) != 0;
        boolean sign = (status.flags.get() & 0x10) != 0;
        boolean overflow = (status.flags.get() & 1) != 0;
        boolean result;
        switch (cond) {
            case 0x00:
                result = true;
                break;
            case 0x01:
                result = ((sign ^ overflow) | zero);
                break;
            case 0x02:
                result = (sign ^ overflow);
                break;
            case 0x03:
                result = zero;
                break;
            case 0x04:
                result = !zero;
                break;
            case 0x05:
                result = !(sign ^ overflow);
                break;
            case 0x06:
                result = !(sign ^ overflow) & !zero;
                break;
            default:
                throw new InvalidInstructionException(this);
        }
        return result;
    }

    private int computeAlu(int op, int valB, int valA) throws InvalidInstructionException {
        int result, overflow;
        switch (op) {
            case 0x00:
                result = valA + valB;
                overflow = (valA < 0) == (valB < 0) && (result < 0) != (valA < 0) ? 1 : 0;
                break;
            case 0x01:
                result = valA - valB;
                overflow = (valA < 0) != (valB < 0) && (result < 0) != (valA < 0) ? 1 : 0;
                break;
            case 0x02:
                result = valA & valB;
                overflow = 0;
                break;
            case 0x03:
                result = valA ^ valB;
                overflow = 0;
                break;
            default:
                throw new InvalidInstructionException(this);
        }
        alu.flags.set(
            (result == 0 ? 0x100 : 0) |
            (result < 0 ? 0x10 : 0) |
            (overflow != 0 ? 1 : 0)
        );
        return result;
    }

    @Override
    protected void executeInstruction() throws InvalidInstructionException, HaltException, InvalidAddressException {
        int pc = pcIn.value.get();

        // Decode the instruction
        int icode = (int)memory.read(pc, 1)[0].getValue() >>> 4;
        int ifun = (int)memory.read(pc, 1)[0].getValue() & 0x0F;
        int rA = 0, rB = 0;
        int constant = 0;
        int nextPc;

        if (icode != 0 && icode != 1 && icode != 9 && icode != 13) {
            rA = (int)memory.read(pc + 1, 1)[0].getValue() >>> 4;
            rB = (int)memory.read(pc + 1, 1)[0].getValue() & 0x0F;
        }

        if (icode == 3 || icode == 4 || icode == 5 || icode == 12 || icode == 14) {
            nextPc = pc + 6;
            constant = memory.readImmediate(pc + 2);
        } else if (icode == 7 || icode == 8 || icode == 13) {
            nextPc = pc + 5;
            constant = memory.readImmediate(pc + 1);
        } else if (icode == 1) {
            nextPc = pc + 1;
        } else {
            nextPc = pc + 2;
        }

        try {
            switch (icode) {
                case 0: // halt
                    if (ifun != 0)
                        throw new InvalidInstructionException(this);
                    throw new HaltException(this);

                case 1: // nop
                    if (ifun != 0)
                        throw new InvalidInstructionException(this);
                    break;

                case 2: // conditional register move
                    if (testCondition(ifun))
                        registers.set(rB, registers.get(rA));
                    break;

                case 3: // immediate to register
                    if (ifun != 0 || rA != 0xF)
                        throw new InvalidInstructionException(this);
                    registers.set(rB, constant);
                    break;

                case 4: // register to memory
                    if (ifun != 0)
                        throw new InvalidInstructionException(this);
                    memory.writeWord(registers.get(rB) + constant, registers.get(rA));
                    break;

                case 5: // memory to register
                    if (ifun != 0)
                        throw new InvalidInstructionException(this);
                    registers.set(rA, memory.readWord(registers.get(rB) + constant));
                    break;

                case 6: // ALU operation
                    registers.set(rB, computeAlu(ifun, registers.get(rA), registers.get(rB)));
                    break;

                case 7: // conditional jump
                    if (testCondition(ifun))
                        nextPc = constant;
                    break;

                case 8: // call
                    if (ifun == 0) {
                        nextPc = constant;
                        break;
                    }
                    if (ifun == 0x08) {
                        memory.writeWord(registers.get(4) - 4, nextPc);
                        nextPc = registers.get(rB);
                        break;
                    }
                    if ((ifun & 0x08) == 0) {
                        registers.set(rA, nextPc);
                        nextPc = (ifun & 0x07) * registers.get(rB) + constant;
                    } else {
                        registers.set(rA, nextPc);
                        nextPc = (ifun & 0x07) * memory.readWord(constant + registers.get(rB));
                    }
                    break;

                case 9: // return
                    if (ifun != 0)
                        throw new InvalidInstructionException(this);
                    nextPc = memory.readWord(registers.get(4));
                    registers.set(4, registers.get(4) + 4);
                    break;

                case 10: // push
                    if (ifun != 0)
                        throw new InvalidInstructionException(this);
                    memory.writeWord(registers.get(4) - 4, registers.get(rA));
                    registers.set(4, registers.get(4) - 4);
                    break;

                case 11: // pop
                    if (ifun != 0)
                        throw new InvalidInstructionException(this);
                    registers.set(rA, memory.readWord(registers.get(4)));
                    registers.set(4, registers.get(4) + 4);
                    break;

                case 12: // immediate ALU operation
                    registers.set(rB, computeAlu(ifun, constant, registers.get(rB)));
                    break;

                case 13: // restore stack frame
                    if (ifun != 0)
                        throw new InvalidInstructionException(this);
                    registers.set(4, registers.get(5) + 4);
                    registers.set(5, memory.readWord(registers.get(5)));
                    break;

                case 14: // computed jump
                    switch (ifun & 0x08) {
                        case 0x00: // Computed
                            nextPc = (ifun & 0x07) * registers.get(rB) + constant;
                            break;
                        case 0x08: // Memory
                            nextPc = memory.readWord((ifun & 0x07) * registers.get(rB) + constant);
                            break;
                    }
                    break;

                default:
                    throw new InvalidInstructionException(this);
            }
        } catch (MemoryAccessException ex) {
            throw new InvalidInstructionException(this);
        }

        pcOut.value.set(nextPc);
    }
}

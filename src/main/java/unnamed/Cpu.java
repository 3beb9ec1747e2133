/*
 * Runs one instruction per call of executeInstruction. It reads the opcode byte at the fetch-stage
 * program counter, an optional register byte and an optional 4-byte constant, and sets the
 * fall-through address from the instruction length. It then changes register state or memory and
 * stores the next address in fetchInputs.pc. computeAlu writes flags to pcInputs.cc, while
 * testCondition reads pcOutputs.cc, so conditional instructions test the flags held in the outputs
 * rather than those just written.
 */
package unnamed;

public class Cpu extends UnpipelinedCpuBase {
    public Cpu(String name, MemoryDevice memory) {
        super(name, memory);
    }

    /**
     * All four lifecycle hooks are empty, and this class declares no fields of its own that they
     * could set up or clear.
     */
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
        boolean zero = (pcOutputs.cc.get() & 0x100) != 0;
        boolean sign = (pcOutputs.cc.get() & 0x10) != 0;
        boolean overflow = (pcOutputs.cc.get() & 1) != 0;
        boolean result;
        // Conditions: 0 is always true, 1 is signed less-or-equal, 2 less, 3 equal, 4 not equal, 5
        // greater-or-equal and 6 greater; any other code throws. For example, after 3 - 5 = -2 the
        // sign flag is set and overflow is clear, so code 2 holds.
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

    /**
     * Computes valB op valA, with valB as the left operand, and records zero, sign and overflow in
     * pcInputs.cc. An op above 3 throws before the flags change.
     */
    private int computeAlu(int op, int valA, int valB) throws InvalidInstructionException {
        int result, overflow;
        switch (op) {
            case 0x00:
                result = valB + valA;
                // Addition overflows when both operands share a sign and the result's sign
                // differs. For example, 0x7FFFFFFF + 1 wraps to a negative value, giving flags
                // 0x10|1.
                overflow = (valB < 0) == (valA < 0) && (result < 0) != (valB < 0) ? 1 : 0;
                break;
            case 0x01:
                result = valB - valA;
                // Subtraction overflows when the operand signs differ and the result's sign
                // differs from valB. For example, Integer.MIN_VALUE - 1 yields 0x7FFFFFFF, so
                // overflow is set.
                overflow = (valB < 0) != (valA < 0) && (result < 0) != (valB < 0) ? 1 : 0;
                break;
            case 0x02:
                result = valB & valA;
                overflow = 0;
                break;
            case 0x03:
                result = valB ^ valA;
                overflow = 0;
                break;
            default:
                throw new InvalidInstructionException(this);
        }
        pcInputs.cc.set(
            (result == 0 ? 0x100 : 0) |
            (result < 0 ? 0x10 : 0) |
            (overflow != 0 ? 1 : 0)
        );
        return result;
    }

    @Override
    protected void executeInstruction() throws InvalidInstructionException, HaltException, InvalidAddressException {
        // The high nibble of the opcode byte is icode and the low nibble is ifun. For example,
        // 0x61 gives icode 6 and ifun 1 (subtract).
        int pc = fetchOutputs.pc.get();

        // Decode the instruction
        int icode = memory.readRegisters(pc, 1)[0].value() >>> 4;
        int ifun = memory.readRegisters(pc, 1)[0].value() & 0x0F;
        int rA = 0, rB = 0;
        int constant = 0;
        int nextPc;

        // Opcodes 0, 1, 9 and 13 are a single byte. Every other opcode has a register byte at
        // pc+1, with rA in its high nibble and rB in its low nibble.
        if (icode != 0 && icode != 1 && icode != 9 && icode != 13) {
            rA = memory.readRegisters(pc + 1, 1)[0].value() >>> 4;
            rB = memory.readRegisters(pc + 1, 1)[0].value() & 0x0F;
        }

        // Six-byte forms keep the constant at pc+2. Jump and the direct call keep it at pc+1 in
        // five bytes. Other opcodes are one or two bytes. For example, icode 3 at 0x100 falls
        // through to 0x106.
        if (icode == 3 || icode == 4 || icode == 5 || icode == 12 || icode == 14 || (icode == 8 && ifun != 0 && ifun != 8)) {
            nextPc = pc + 6;
            constant = memory.readWordUnchecked(pc + 2);
        } else if (icode == 7 || (icode == 8 && ifun == 0)) {
            nextPc = pc + 5;
            constant = memory.readWordUnchecked(pc + 1);
        } else if (icode == 0 || icode == 1 || icode == 9 || icode == 13) {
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
                        state.writeValue(rB, state.readValue(rA));
                    break;

                case 3: // immediate to register
                    // For an immediate load, rA must be 0xF, meaning no source register.
                    if (ifun != 0 || rA != 0xF)
                        throw new InvalidInstructionException(this);
                    state.writeValue(rB, constant);
                    break;

                case 4: // register to memory
                    if (ifun != 0)
                        throw new InvalidInstructionException(this);
                    // The address is rB plus the displacement constant.
                    memory.writeWord(state.readValue(rB) + constant, state.readValue(rA));
                    break;

                case 5: // memory to register
                    if (ifun != 0)
                        throw new InvalidInstructionException(this);
                    state.writeValue(rA, memory.readWord(state.readValue(rB) + constant));
                    break;

                case 6: // ALU operation
                    // For subtract, rB becomes rB - rA.
                    state.writeValue(rB, computeAlu(ifun, state.readValue(rA), state.readValue(rB)));
                    break;

                case 7: // conditional jump
                    if (testCondition(ifun))
                        nextPc = constant;
                    break;

                case 8: // call
                    // Register 4 serves as the stack pointer. The return address is written at
                    // sp-4 before sp is lowered, so a failed write leaves sp unchanged.
                    if (ifun == 0) {
                        memory.writeWord(state.readValue(4) - 4, nextPc);
                        state.writeValue(4, state.readValue(4) - 4);
                        nextPc = constant;
                        break;
                    }
                    if (ifun == 0x08) {
                        memory.writeWord(state.readValue(4) - 4, nextPc);
                        state.writeValue(4, state.readValue(4) - 4);
                        // This form is two bytes long, so the pushed return address is pc+2.
                        nextPc = state.readValue(rA);
                        break;
                    }
                    // The other call forms link into rA instead of pushing. The low three bits of
                    // ifun scale rB. With bit 3 clear, the target is scale*rB+constant; with bit 3
                    // set, that sum is the address of the target. For example, ifun 2 with rB=3
                    // and constant 0x200 gives 0x206.
                    if ((ifun & 0x08) == 0) {
                        state.writeValue(rA, nextPc);
                        nextPc = (ifun & 0x07) * state.readValue(rB) + constant;
                    } else {
                        state.writeValue(rA, nextPc);
                        nextPc = memory.readWord((ifun & 0x07) * state.readValue(rB) + constant);
                    }
                    break;

                case 9: // return
                    if (ifun != 0)
                        throw new InvalidInstructionException(this);
                    // Reads the word at sp and then raises sp by 4, the reverse of a call.
                    nextPc = memory.readWord(state.readValue(4));
                    state.writeValue(4, state.readValue(4) + 4);
                    break;

                case 10: // push
                    if (ifun != 0)
                        throw new InvalidInstructionException(this);
                    // rA is read before sp changes, so pushing register 4 stores the old sp.
                    memory.writeWord(state.readValue(4) - 4, state.readValue(rA));
                    state.writeValue(4, state.readValue(4) - 4);
                    break;

                case 11: // pop
                    if (ifun != 0)
                        throw new InvalidInstructionException(this);
                    state.writeValue(rA, memory.readWord(state.readValue(4)));
                    state.writeValue(4, state.readValue(4) + 4);
                    break;

                case 12: // immediate ALU operation
                    // The constant takes valA's place, so rB = rB op constant.
                    state.writeValue(rB, computeAlu(ifun, constant, state.readValue(rB)));
                    break;

                case 13: // restore stack frame
                    if (ifun != 0)
                        throw new InvalidInstructionException(this);
                    // The frame pointer is register 5. sp is set just above the saved word, then
                    // register 5 is reloaded from that word.
                    state.writeValue(4, state.readValue(5) + 4);
                    state.writeValue(5, memory.readWord(state.readValue(5)));
                    break;

                case 14: // computed jump
                    // Uses the same scaled addressing as the linking call forms, but saves no
                    // return address.
                    switch (ifun & 0x08) {
                        case 0x00: // Computed
                            nextPc = (ifun & 0x07) * state.readValue(rB) + constant;
                            break;
                        case 0x08: // Memory
                            nextPc = memory.readWord((ifun & 0x07) * state.readValue(rB) + constant);
                            break;
                    }
                    break;

                default:
                    throw new InvalidInstructionException(this);
            }
        } catch (MemoryAccessException ex) {
            // Memory faults inside the switch are reported as an invalid instruction.
            throw new InvalidInstructionException(this);
        }

        // Exceptions skip this line, so the program counter advances only after an instruction
        // completes.
        fetchInputs.pc.set(nextPc);
    }
}

/*
 * Simulates one instruction at a time through five hooks that pass values along groups of fields.
 * onReset reads from the fetch pc into decodeInputs, onStart fills executeInputs from
 * decodeOutputs, onStop fills memoryInputs and pcInputs.cc from executeOutputs, onHalt fills
 * writebackInputs from memoryOutputs, and executeInstruction writes registers and sets
 * fetchInputs. A status travels with each instruction: executeInstruction treats 1 as valid and
 * raises 2 as an address error, 3 as an invalid instruction and 4 as a halt. Register number 0xf
 * means no register, so a stage that meets it reads 0 or writes nothing.
 */
package unnamed;

public class ProcessorCycle extends UnpipelinedCpuBase {
    
    public ProcessorCycle(String name, MemoryDevice mem) {
        super(name, mem);
    }
    
    @Override
    protected void onReset() throws TimingException {
        try
        {
        // The instruction byte at pc is split into two nibbles, so a byte of 0x61 gives iCd 6 and
        // iFn 1. The byte is read once for each nibble.
        decodeInputs.iCd.set(memory.readRegisters(/*InstructionAddr*/ fetchOutputs.pc.get(), 1)[0].value() >>> 4);
        decodeInputs.iFn.set(memory.readRegisters(/*InstructionAddr*/ fetchOutputs.pc.get(), 1)[0].value() & 0xfL);

        // Validity check. Codes 0, 1, 3, 4, 5 and 8 to 0x0B accept only function 0, and codes 2, 6
        // and 7 accept functions 0 to 6. Anything else sets status 3, so code 6 with function 7 is
        // rejected.
        switch (decodeInputs.iCd.get())
        {
            case 0x00:
                switch (decodeInputs.iFn.get())
                {
                    case 0x00:
                        decodeInputs.stat.set(1);
                        break;
                    default:
                        decodeInputs.stat.set(3);
                        break;
                }
                break;
            case 0x01:
                switch (decodeInputs.iFn.get())
                {
                    case 0x00:
                        decodeInputs.stat.set(1);
                        break;
                    default:
                        decodeInputs.stat.set(3);
                        break;
                }
                break;
            case 0x02:
                switch (decodeInputs.iFn.get())
                {
                    case 0x00:
                    case 0x01:
                    case 0x02:
                    case 0x03:
                    case 0x04:
                    case 0x05:
                    case 0x06:
                        decodeInputs.stat.set(1);
                        break;
                    default:
                        decodeInputs.stat.set(3);
                        break;
                }
                break;
            case 0x03:
                switch (decodeInputs.iFn.get())
                {
                    case 0x00:
                        decodeInputs.stat.set(1);
                        break;
                    default:
                        decodeInputs.stat.set(3);
                        break;
                }
                break;
            case 0x04:
                switch (decodeInputs.iFn.get())
                {
                    case 0x00:
                        decodeInputs.stat.set(1);
                        break;
                    default:
                        decodeInputs.stat.set(3);
                        break;
                }
                break;
            case 0x05:
                switch (decodeInputs.iFn.get())
                {
                    case 0x00:
                        decodeInputs.stat.set(1);
                        break;
                    default:
                        decodeInputs.stat.set(3);
                        break;
                }
                break;
            case 0x06:
                switch (decodeInputs.iFn.get())
                {
                    case 0x00:
                    case 0x01:
                    case 0x02:
                    case 0x03:
                    case 0x04:
                    case 0x05:
                    case 0x06:
                        decodeInputs.stat.set(1);
                        break;
                    default:
                        decodeInputs.stat.set(3);
                        break;
                }
                break;
            case 0x07:
                switch (decodeInputs.iFn.get())
                {
                    case 0x00:
                    case 0x01:
                    case 0x02:
                    case 0x03:
                    case 0x04:
                    case 0x05:
                    case 0x06:
                        decodeInputs.stat.set(1);
                        break;
                    default:
                        decodeInputs.stat.set(3);
                        break;
                }
                break;
            case 0x08:
                switch (decodeInputs.iFn.get())
                {
                    case 0x00:
                        decodeInputs.stat.set(1);
                        break;
                    default:
                        decodeInputs.stat.set(3);
                        break;
                }
                break;
            case 0x09:
                switch (decodeInputs.iFn.get())
                {
                    case 0x00:
                        decodeInputs.stat.set(1);
                        break;
                    default:
                        decodeInputs.stat.set(3);
                        break;
                }
                break;
            case 0x0A:
                switch (decodeInputs.iFn.get())
                {
                    case 0x00:
                        decodeInputs.stat.set(1);
                        break;
                    default:
                        decodeInputs.stat.set(3);
                        break;
                }
                break;
            case 0x0B:
                switch (decodeInputs.iFn.get())
                {
                    case 0x00:
                        decodeInputs.stat.set(1);
                        break;
                    default:
                        decodeInputs.stat.set(3);
                        break;
                }
                break;
            // Any code above 0x0B is invalid.
            default:
                decodeInputs.stat.set(3);
                break;
        }

        // Operand fields are decoded only for a valid instruction; for any other status this call
        // does not set rA, rB, valC or valP.
        if (decodeInputs.stat.get() == 1)
        {
            switch (decodeInputs.iCd.get())
            {
                // Code 0 changes the status to 4, which executeInstruction raises as a
                // HaltException. Decoding still goes on, so valP is set to pc + 1.
                case 0x00:
                    decodeInputs.rA.set(0xf);
                    decodeInputs.stat.set(4);
                    break;
                case 0x02:
                case 0x04:
                case 0x05:
                case 0x06:
                case 0x0A:
                case 0x0B:
                    // rA is the high nibble of the byte at pc + 1 for these codes; every other
                    // code gets 0xf.
                    decodeInputs.rA.set(memory.readRegisters(/*InstructionAddr*/ fetchOutputs.pc.get() + 1, 1)[0].value() >>> 4);
                    break;
                default:
                    decodeInputs.rA.set(0xf);
                    break;
            }

            switch (decodeInputs.iCd.get())
            {
                case 0x02:
                case 0x03:
                case 0x04:
                case 0x05:
                case 0x06:
                    // rB is the low nibble of that same byte, read only for codes 2 to 6.
                    decodeInputs.rB.set(memory.readRegisters(/*InstructionAddr*/ fetchOutputs.pc.get() + 1, 1)[0].value() & 0xf);
                    break;
                default:
                    decodeInputs.rB.set(0xf);
                    break;
            }

            switch (decodeInputs.iCd.get())
            {
                case 0x03:
                case 0x04:
                case 0x05:
                    // For codes 3 to 5 the constant word starts after the register byte, at pc +
                    // 2. For codes 7 and 8, which read no register byte, it starts at pc + 1.
                    decodeInputs.valC.set(memory.readWordUnchecked(/*InstructionAddr*/ fetchOutputs.pc.get() + 2));
                    break;
                case 0x07:
                case 0x08:
                    decodeInputs.valC.set(memory.readWordUnchecked(/*InstructionAddr*/ fetchOutputs.pc.get() + 1));
                    break;
                default:
                    decodeInputs.valC.set(0x0);
                    break;
            }

            // valP is pc plus the instruction length: 1 for codes 0, 1 and 9, 2 with a register
            // byte, 6 with a register byte and a word, and 5 with only a word. For code 3 at pc
            // 0x100 the word is read at 0x102 and valP is 0x106, four bytes later.
            switch (decodeInputs.iCd.get())
            {
                case 0x00:
                case 0x01:
                case 0x09:
                    decodeInputs.valP.set(/*InstructionAddr*/ fetchOutputs.pc.get() + 1);
                    break;
                case 0x02:
                case 0x06:
                case 0x0A:
                case 0x0B:
                    decodeInputs.valP.set(/*InstructionAddr*/ fetchOutputs.pc.get() + 2);
                    break;
                case 0x03:
                case 0x04:
                case 0x05:
                    decodeInputs.valP.set(/*InstructionAddr*/ fetchOutputs.pc.get() + 6);
                    break;
                case 0x07:
                case 0x08:
                    decodeInputs.valP.set(/*InstructionAddr*/ fetchOutputs.pc.get() + 5);
                    break;
                default:
                    // This cannot be reached, because status 1 was set only for codes 0 to 0x0B
                    // and each of them has a case above.
                    throw new AssertionError();
            }
        }


        }
        catch (InvalidAddressException ex)
        {
            // Any failed instruction read marks the instruction as an address error, status 2,
            // instead of letting the exception escape.
            decodeInputs.stat.set(2);
        }
    }
    
    @Override
    protected void onStart() throws TimingException {
        // These values go to the next stage whatever the status, so a faulty instruction's status
        // still reaches executeInstruction, where it is raised.
        executeInputs.stat.set(decodeOutputs.stat.get());
        executeInputs.icode.set(decodeOutputs.iCd.get());
        executeInputs.ifun.set(decodeOutputs.iFn.get());
        executeInputs.constant.set(decodeOutputs.valC.get());
        executeInputs.nextPC.set(decodeOutputs.valP.get());

        if (decodeOutputs.stat.get() == 1)
        {
            try
            {
        // srcA is rA for codes 2, 4, 6 and 0x0A, and the fixed register 4 for codes 9 and 0x0B.
        switch (decodeOutputs.iCd.get())
        {
            case 0x02:
            case 0x04:
            case 0x06:
            case 0x0A:
                executeInputs.srcA.set(decodeOutputs.rA.get());
                break;
            case 0x09:
            case 0x0B:
                executeInputs.srcA.set(4);
                break;
            default:
                executeInputs.srcA.set(0xf);
                break;
        }

        // srcB is rB for codes 4, 5 and 6, and register 4 for codes 8 to 0x0B.
        switch (decodeOutputs.iCd.get())
        {
            case 0x04:
            case 0x05:
            case 0x06:
                executeInputs.srcB.set(decodeOutputs.rB.get());
                break;
            case 0x08:
            case 0x09:
            case 0x0A:
            case 0x0B:
                executeInputs.srcB.set(4);
                break;
            default:
                executeInputs.srcB.set(0xf);
                break;
        }

        // dstE receives the computed value. It is rB for codes 2, 3 and 6, and register 4 for
        // codes 8 to 0x0B, whose value the next stage moves by 4.
        switch (decodeOutputs.iCd.get())
        {
            case 0x02:
            case 0x03:
            case 0x06:
                executeInputs.dstE.set(decodeOutputs.rB.get());
                break;
            case 0x08:
            case 0x09:
            case 0x0A:
            case 0x0B:
                executeInputs.dstE.set(4);
                break;
            default:
                executeInputs.dstE.set(0xf);
                break;
        }

        // dstM receives a value read from memory and is rA for codes 5 and 0x0B.
        switch (decodeOutputs.iCd.get())
        {
            case 0x05:
            case 0x0B:
                executeInputs.dstM.set(decodeOutputs.rA.get());
                break;
            default:
                executeInputs.dstM.set(0xf);
                break;
        }

        try
        {

        // A source of 0xf reads nothing from the register state and supplies 0.
        if (executeInputs.srcA.get() != 0xf)
        {
            executeInputs.valA.set(state.readValue(executeInputs.srcA.get()));
        }
        else
        {
            executeInputs.valA.set(0x0);
        }
        if (executeInputs.srcB.get() != 0xf)
        {
            executeInputs.valB.set(state.readValue(executeInputs.srcB.get()));
        }
        else
        {
            executeInputs.valB.set(0x0);
        }

        }
        catch (MemoryAccessException cause)
        {
            // A failing register read becomes an invalid-instruction error, which the outer catch
            // records as status 3.
            throw new InvalidInstructionException(this, cause);
        }

            }
            catch (InvalidInstructionException ex)
            {
                executeInputs.stat.set(3);
            }
        }
        // For any instruction that is not valid, all four register numbers become 0xf, so no later
        // stage reads or writes a register for it. This also replaces numbers this call skipped
        // computing.
        if (executeInputs.stat.get() != 1)
        {
            executeInputs.srcA.set(0xf);
            executeInputs.srcB.set(0xf);
            executeInputs.dstE.set(0xf);
            executeInputs.dstM.set(0xf);
        }
    }
    
    @Override
    protected void onStop() throws TimingException {
        // Decoded fields and register numbers are forwarded before any computation, including for
        // faulty instructions.
        memoryInputs.stat.set(executeOutputs.stat.get());
        memoryInputs.iCd.set(executeOutputs.iCd.get());
        memoryInputs.iFn.set(executeOutputs.iFn.get());
        memoryInputs.valC.set(executeOutputs.valC.get());
        memoryInputs.valA.set(executeOutputs.valA.get());
        memoryInputs.dstE.set(executeOutputs.dstE.get());
        memoryInputs.dstM.set(executeOutputs.dstM.get());
        memoryInputs.valP.set(executeOutputs.valP.get());

        if (executeOutputs.stat.get() == 1)
        {
        int op2;
        // op2 is the second ALU input: valA for codes 2 and 6, the constant for codes 3 to 5, -4
        // for codes 8 and 0x0A, and +4 for codes 9 and 0x0B.
        switch (executeOutputs.iCd.get())
        {
            case 0x02:
            case 0x06:
                op2 = executeOutputs.valA.get();
                break;
            case 0x03:
            case 0x04:
            case 0x05:
                op2 = executeOutputs.valC.get();
                break;
            case 0x08:
            case 0x0A:
                op2 = -4;
                break;
            case 0x09:
            case 0x0B:
                op2 = 4;
                break;
            default:
                op2 = 0x0;
                break;
        }

        int op1;
        // op1 is valB for codes 4 to 6 and 8 to 0x0B. For codes 2 and 3 it is 0, so valE equals
        // op2, which is valA for code 2 and valC for code 3.
        switch (executeOutputs.iCd.get())
        {
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x08:
            case 0x09:
            case 0x0A:
            case 0x0B:
                op1 = executeOutputs.valB.get();
                break;
            case 0x02:
            case 0x03:
                op1 = 0x0;
                break;
            default:
                op1 = 0x0;
                break;
        }

        int kind;
        int aluOp;
        // Only code 6 uses its function as the ALU operation and sets kind 1, so only code 6
        // updates the flags. Every other code adds op1 and op2.
        switch (executeOutputs.iCd.get())
        {
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x08:
            case 0x09:
            case 0x0A:
            case 0x0B:
                kind = 0x0;
                aluOp = 0x0;
                break;
            case 0x06:
                kind = 0x1;
                aluOp = executeOutputs.iFn.get();
                break;
            default:
                kind = 0x0;
                aluOp = 0x0;
                break;
        }

        // addOverflow is only used for setting flags
        boolean addOverflow = false;
        // overflow is the flag stored into cc. Divide and remainder also set it when the divisor
        // is zero.
        boolean overflow = false;

        // aluOp selects the operation: 0 add, 1 subtract, 2 and, 3 xor, 4 multiply, 5 divide, 6
        // remainder. Function values above 6 were rejected during decoding.
        switch (aluOp)
        {
            case 0x2:
                memoryInputs.valE.set(op1 & op2);
                overflow = false;
                break;
            case 0x3:
                memoryInputs.valE.set(op1 ^ op2);
                overflow = false;
                break;
            case 0x6:
                // A zero divisor does not throw: the result is op1 unchanged and the overflow flag
                // is set.
                memoryInputs.valE.set(op2 == 0 ? op1 : op1 % op2);
                overflow = op2 == 0;
                break;
            case 0x0:
                memoryInputs.valE.set(op1 + op2);
                // Signed add overflow needs inputs of the same sign and a result of the other
                // sign. For example, 0x7fffffff + 1 wraps to 0x80000000, which is negative, so the
                // flag is set.
                addOverflow = (op1 < 0) == (op2 < 0) && (memoryInputs.valE.get() < 0) != (op1 < 0);
                overflow = addOverflow;
                break;
            case 0x1:
                memoryInputs.valE.set(op1 - op2);
                // Subtract overflow needs inputs of opposite signs and a result whose sign differs
                // from op1. For example, 0x80000000 - 1 gives 0x7fffffff, which is positive, so
                // the flag is set.
                addOverflow = (op1 < 0) != (op2 < 0) && (memoryInputs.valE.get() < 0) != (op1 < 0);
                overflow = addOverflow;
                break;
            case 0x4:
                int i = op1 * op2;
                memoryInputs.valE.set(i);
                // Multiply overflow is found by dividing back. 0x10000 * 0x10000 wraps to 0, and 0
                // / 0x10000 is 0, not 0x10000, so the flag is set. An op1 of 0 skips the test,
                // which avoids dividing by zero.
                addOverflow = (op1 != 0) && (i / op1 != op2);
                overflow = addOverflow;
                break;
            case 0x5:
                // Divide treats a zero divisor as remainder does: the result is op1 and overflow
                // is set.
                memoryInputs.valE.set(op2 == 0 ? op1 : op1 / op2);
                overflow = (op2 == 0);
                break;
        }

        if (kind == 1)
        {
        // Flags are packed with zero at bit 8, negative at bit 4 and overflow at bit 0. A result
        // of 0 gives 256, and a result of -5 without overflow gives 16.
        pcInputs.cc.set((memoryInputs.valE.get() == 0 ? 256 : 0) | (memoryInputs.valE.get() < 0 ? 16 : 0) | (overflow ? 1 : 0));
        }
        else
        {
        // Codes other than 6 carry the previous flags forward unchanged.
        pcInputs.cc.set(pcOutputs.cc.get());
        }

        int cond;
        int Negative;
        int Zero;
        int Overflow;
        // Only codes 2 and 7 are conditional: their function picks a test on the flags, and every
        // other code gets cond 1.
        switch (executeOutputs.iCd.get())
        {
            case 0x02:
            case 0x07:
                // The flags are taken from pcOutputs.cc. Codes 2 and 7 never set flags, so these
                // equal what was just carried into pcInputs.cc.
                Negative = ((pcOutputs.cc.get() & (1 << 4)) != 0) ? 1 : 0;
                Zero = ((pcOutputs.cc.get() & (1 << 8)) != 0) ? 1 : 0;
                Overflow = ((pcOutputs.cc.get() & (1 << 0)) != 0) ? 1 : 0;
                // The tests are: 0 always, 1 Z or (N xor O), 2 N xor O, 3 Z, 4 not Z, 5 not (N xor
                // O), and 6 neither Z nor (N xor O). With cc 16 (N 1, Z 0, O 0), functions 1, 2
                // and 4 give 1, while 3, 5 and 6 give 0.
                switch (executeOutputs.iFn.get())
                {
                    case 0x6:
                        cond = (Negative ^ Overflow) == 0 ? 1 : 0;
                        cond &= Zero == 0 ? 1 : 0;
                        break;
                    case 0x4:
                        cond = (Zero == 0 ? 1 : 0);
                        break;
                    case 0x2:
                        cond = Negative ^ Overflow;
                        break;
                    case 0x3:
                        cond = Zero;
                        break;
                    case 0x0:
                        cond = 1;
                        break;
                    case 0x5:
                        cond = (Negative ^ Overflow) == 0 ? 1 : 0;
                        break;
                    case 0x1:
                        cond = Zero | (Negative ^ Overflow);
                        break;
                    default:
                        // This cannot be reached, because decoding accepted only functions 0 to 6
                        // for codes 2 and 7.
                        throw new AssertionError();
                }
                break;
            default:
                cond = 1;
                break;
        }

        // cnd controls the dstE register write for every code and chooses the branch for code 7 in
        // selectNextPc.
        memoryInputs.cnd.set(cond != 0 ? 1L : 0L);
        }
        else //invalid
        {
            // A faulty instruction gets cnd 0, so its dstE would not be written.
            memoryInputs.cnd.set(0L);
        }
    }
    
    @Override
    protected void onHalt() {
        // These values are forwarded before the memory access; stat is set only after it, below.
        writebackInputs.iCd.set(memoryOutputs.iCd.get());
        writebackInputs.iFn.set(memoryOutputs.iFn.get());
        writebackInputs.cnd.set(memoryOutputs.cnd.get());
        writebackInputs.valE.set(memoryOutputs.valE.get());
        writebackInputs.dstE.set(memoryOutputs.dstE.get());
        writebackInputs.dstM.set(memoryOutputs.dstM.get());
        writebackInputs.valP.set(memoryOutputs.valP.get());

        if (memoryOutputs.stat.get() == 1)
        {
        try
        {
        // Codes 4 and 0x0A store valA at valE, and code 8 stores valP at valE. For codes 8 and
        // 0x0A, valE is register 4's value minus 4.
        switch (memoryOutputs.iCd.get())
        {
            case 0x04:
            case 0x0A:
                memory.writeWord(/*MemoryAddr*/ memoryOutputs.valE.get(), memoryOutputs.valA.get());
                break;
            case 0x08:
                memory.writeWord(/*MemoryAddr*/ memoryOutputs.valE.get(), memoryOutputs.valP.get());
                break;
        }

        switch (memoryOutputs.iCd.get())
        {
            case 0x05:
                // Code 5 loads from valE, which is valB plus the constant. Codes 9 and 0x0B load
                // from valA, which is register 4's value before its +4 adjustment.
                writebackInputs.valM.set(memory.readWord(/*MemoryAddr*/ memoryOutputs.valE.get()));
                break;
            case 0x09:
            case 0x0B:
                writebackInputs.valM.set(memory.readWord(memoryOutputs.valA.get()));
                break;
        }

        // The status is copied only after both accesses succeed, so a failed access leaves status
        // 2 from the catch below.
        writebackInputs.stat.set(memoryOutputs.stat.get());

        }
        catch (InvalidAddressException ex)
        {
            // Any InvalidAddressException from the writes or reads marks status 2.
            writebackInputs.stat.set(2);
        }
        }
        else
        {
            writebackInputs.stat.set(memoryOutputs.stat.get());
        }
    }

    @Override
    protected void executeInstruction() throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException {
        // Registers are written only for a valid instruction; any other status passes to
        // fetchInputs unchanged.
        if (writebackOutputs.stat.get() == 1)
        {
            try
            {
                try
                {
                    // dstE is written only when cnd is 1, which makes code 2's write conditional.
                    // For codes other than 2 and 7, cnd is always 1.
                    if (writebackOutputs.dstE.get() != 0xf && writebackOutputs.cnd.get() == 1)
                    {
                        state.writeValue(writebackOutputs.dstE.get(), writebackOutputs.valE.get());
                    }
                    if (writebackOutputs.dstM.get() != 0xf)
                    {
                        // dstM is written after dstE, so if both name the same register the memory
                        // value wins, as with code 0x0B and rA 4.
                        state.writeValue(writebackOutputs.dstM.get(), writebackOutputs.valM.get());
                    }
                    fetchInputs.stat.set(writebackOutputs.stat.get());
                }
                catch (MemoryAccessException cause)
                {
                    // A failing register write becomes status 3 through the outer catch.
                    throw new InvalidInstructionException(this, cause);
                }
            }
            catch (InvalidInstructionException ex)
            {
                fetchInputs.stat.set(3);
            }
        }
        else
        {
            fetchInputs.stat.set(writebackOutputs.stat.get());
        }

        // Statuses 2, 3 and 4 are raised here as address, invalid-instruction and halt exceptions,
        // after any register writes, and the pc is not moved for them.
        if (fetchInputs.stat.get() == 2)
        {
            throw new InvalidAddressException();
        }
        if (fetchInputs.stat.get() == 3)
        {
            throw new InvalidInstructionException(this);
        }
        if (fetchInputs.stat.get() == 4)
        {
            throw new HaltException(this);
        }

        // Only a valid instruction moves the pc; any other status that reaches this point leaves
        // the pc unchanged.
        if (writebackOutputs.stat.get() == 1)
        {
            selectNextPc();
        }
    }
    
    /**
     * Chooses the next pc. Code 7 takes valC when cnd is 1 and valP otherwise, code 8 always takes
     * valC, code 9 takes the loaded valM, and every other code takes valP. A code 7 at 0x100 whose
     * test fails goes to valP, 0x105.
     */
    private void selectNextPc() {
        switch (executeOutputs.iCd.get())
        {
            case 0x07:
                if (memoryOutputs.cnd.get() == 1)
                {
                    fetchInputs.pc.set(executeOutputs.valC.get());
                }
                else
                {
                    fetchInputs.pc.set(executeOutputs.valP.get());
                }
                break;
            case 0x08:
                fetchInputs.pc.set(executeOutputs.valC.get());
                break;
            case 0x09:
                fetchInputs.pc.set(writebackOutputs.valM.get());
                break;
            default:
                fetchInputs.pc.set(executeOutputs.valP.get());
                break;
        }
    }
}

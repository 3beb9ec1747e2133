package unnamed;

public class InstructionStage extends PipelineStage {

    public InstructionStage(String stageName, MemoryDevice codecTable) {
        super(stageName, codecTable);
    }

    @Override
    protected void initialize() {

        step();
    }

    @Override
    protected void decode() throws TimingException {
        try {
            fetchPipeOutputs.iCd.set(BitOps.readBytes(fetchPipeControl.pc.get(), 1)[0].get() >>> 4);
            fetchPipeOutputs.iFn.set(BitOps.readBytes(fetchPipeControl.pc.get(), 1)[0].get() & 0xf);
            // Status codes: 1 ok, 2 invalid address, 3 invalid instruction, 4 halt
            switch (fetchPipeOutputs.iCd.get()) {
                case 0:
                case 1:
                case 3:
                case 9:
                case 10:
                case 11:
                case 13:
                    switch (fetchPipeOutputs.iFn.get()) {
                        case 0:
                            fetchPipeOutputs.stat.set(1);
                            break;
                        default:
                            fetchPipeOutputs.stat.set(3);
                            break;
                    }
                    break;
                case 2:
                case 7:
                    switch (fetchPipeOutputs.iFn.get()) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            fetchPipeOutputs.stat.set(1);
                            break;
                        default:
                            fetchPipeOutputs.stat.set(3);
                            break;
                    }
                    break;
                case 4:
                case 5:
                    switch (fetchPipeOutputs.iFn.get()) {
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                            fetchPipeOutputs.stat.set(1);
                            break;
                        default:
                            fetchPipeOutputs.stat.set(3);
                            break;
                    }
                    break;
                case 6:
                case 12: {
                    int ifun = fetchPipeOutputs.iFn.get();
                    switch (ifun) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            fetchPipeOutputs.stat.set(1);
                            break;
                        default:
                            fetchPipeOutputs.stat.set(3);
                            break;
                    }
                    break;
                }
                case 8:
                case 14: {
                    int ifun = fetchPipeOutputs.iFn.get() & (1 << 3) - 1;
                    if (ifun == 1 || ifun == 2 || ifun == 4
                            || fetchPipeOutputs.iCd.get() == 8 && ifun == 0) {
                        fetchPipeOutputs.stat.set(1);
                    } else {
                        fetchPipeOutputs.stat.set(3);
                    }
                    break;
                }
                default:
                    fetchPipeOutputs.stat.set(3);
                    break;
            }

            if (fetchPipeOutputs.stat.get() == 1) {
                // Set register A (15 means no register)
                switch (fetchPipeOutputs.iCd.get()) {
                    case 0:
                        fetchPipeOutputs.rA.set(15);
                        fetchPipeOutputs.stat.set(4);
                        break;
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 10:
                    case 11:
                        fetchPipeOutputs.rA.set(BitOps.readBytes(fetchPipeControl.pc.get() + 1, 1)[0].get() >>> 4);
                        break;
                    case 8:
                        fetchPipeOutputs.rA.set(fetchPipeOutputs.iFn.get() == 0 ? 15
                                : BitOps.readBytes(fetchPipeControl.pc.get() + 1, 1)[0].get() >>> 4);
                        break;
                    default:
                        fetchPipeOutputs.rA.set(15);
                        break;
                }
                // Set register B
                switch (fetchPipeOutputs.iCd.get()) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 12:
                    case 14:
                        fetchPipeOutputs.rB.set(BitOps.readBytes(fetchPipeControl.pc.get() + 1, 1)[0].get() & 0xf);
                        break;
                    case 8:
                        fetchPipeOutputs.rB.set(Conditions.isValid(fetchPipeOutputs.iFn.get())
                                ? BitOps.readBytes(fetchPipeControl.pc.get() + 1, 1)[0].get() & 0xf : 15);
                        break;
                    default:
                        fetchPipeOutputs.rB.set(15);
                        break;
                }
                // Set immediate value
                switch (fetchPipeOutputs.iCd.get()) {
                    case 3:
                    case 4:
                    case 5:
                    case 12:
                    case 14:
                        fetchPipeOutputs.valC.set(BitOps.readWordAt(fetchPipeControl.pc.get() + 2));
                        break;
                    case 7:
                        fetchPipeOutputs.valC.set(BitOps.readWordAt(fetchPipeControl.pc.get() + 1));
                        break;
                    case 8: {
                        int start = fetchPipeControl.pc.get();
                        fetchPipeOutputs.valC
                                .set(Conditions.isAlways(fetchPipeOutputs.iFn.get()) ? 0 : BitOps.readWordAt(start
                                        + (Conditions.isShort(fetchPipeOutputs.iFn.get()) ? 1 : 2)));
                        break;
                    }
                    default:
                        fetchPipeOutputs.valC.set(0);
                        break;
                }
                // Set valP
                switch (fetchPipeOutputs.iCd.get()) {
                    case 0:
                    case 1:
                    case 9:
                    case 13:
                        fetchPipeOutputs.valP.set(fetchPipeControl.pc.get() + 1);
                        break;
                    case 2:
                    case 6:
                    case 10:
                    case 11:
                        fetchPipeOutputs.valP.set(fetchPipeControl.pc.get() + 2);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 12:
                    case 14:
                        fetchPipeOutputs.valP.set(fetchPipeControl.pc.get() + 6);
                        break;
                    case 7:
                        fetchPipeOutputs.valP.set(fetchPipeControl.pc.get() + 5);
                        break;
                    case 8: {
                        int start = fetchPipeControl.pc.get();
                        switch (fetchPipeOutputs.iFn.get()) {
                            case 0:
                                fetchPipeOutputs.valP.set(start + 5);
                                break;
                            case 8:
                                fetchPipeOutputs.valP.set(start + 2);
                                break;
                            default:
                                fetchPipeOutputs.valP.set(start + 6);
                                break;
                        }
                        break;
                    }
                    default:
                        throw new AssertionError();
                }
            }
        } catch (InvalidAddressException toCatch) {
            fetchPipeOutputs.stat.set(2);
        }
    }

    @Override
    protected void computeOperands() throws TimingException {
        executePipeInputs.valid.set(decodePipeControl.valid.get());
        executePipeInputs.icode.set(decodePipeControl.icode.get());
        executePipeInputs.ifun.set(decodePipeControl.ifun.get());
        executePipeInputs.rA.set(decodePipeControl.rA.get());
        executePipeInputs.rB.set(decodePipeControl.rB.get());
        if (decodePipeControl.valid.get() == 1) {
            try {

                switch (decodePipeControl.icode.get()) {
                    // Set source A
                    case 2:
                    case 4:
                    case 6:
                    case 10:
                        executePipeInputs.srcA.set(decodePipeControl.valA.get());
                        break;
                    case 8:
                        executePipeInputs.srcA.set(
                                decodePipeControl.ifun.get() == 8 ? decodePipeControl.valA.get()
                                        : 15);
                        break;
                    case 9:
                    case 11:
                    case 13:
                        executePipeInputs.srcA.set(4);
                        break;
                    default:
                        executePipeInputs.srcA.set(15);
                        break;
                }
                // Set source B
                switch (decodePipeControl.icode.get()) {
                    case 4:
                    case 5:
                    case 6:
                    case 12:
                    case 14:
                        executePipeInputs.srcB.set(decodePipeControl.valB.get());
                        break;
                    case 8:
                        executePipeInputs.srcB.set(Conditions.isValid(decodePipeControl.ifun.get())
                                ? decodePipeControl.valB.get() : 4);
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                        executePipeInputs.srcB.set(4);
                        break;
                    default:
                        executePipeInputs.srcB.set(15);
                        break;
                }
                // Set destination E
                switch (decodePipeControl.icode.get()) {
                    case 2:
                    case 3:
                    case 6:
                    case 12:
                        executePipeInputs.dstE.set(decodePipeControl.valB.get());
                        break;
                    case 8:
                        executePipeInputs.dstE.set(Conditions.isValid(decodePipeControl.ifun.get())
                                ? decodePipeControl.valA.get() : 4);
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                        executePipeInputs.dstE.set(4);
                        break;
                    default:
                        executePipeInputs.dstE.set(15);
                        break;
                }
                // Set destination M
                switch (decodePipeControl.icode.get()) {
                    case 5:
                    case 11:
                        executePipeInputs.dstM.set(decodePipeControl.valA.get());
                        break;
                    case 13:
                        executePipeInputs.dstM.set(5);
                        break;
                    default:
                        executePipeInputs.dstM.set(15);
                        break;
                }
                // Register 15 means no register, so nothing is read
                try {
                    if (executePipeInputs.srcA.get() != 15) {
                        executePipeInputs.valA.set((codecTable.read(executePipeInputs.srcA.get())));
                    } else {
                        executePipeInputs.valA.set(0);
                    }
                    if (executePipeInputs.srcB.get() != 15) {
                        executePipeInputs.valB.set((codecTable.read(executePipeInputs.srcB.get())));
                    } else {
                        executePipeInputs.valB.set(0);
                    }
                } catch (MemoryAccessException toCatch) {
                    throw new InvalidInstructionException(this, toCatch);
                }
            } catch (InvalidInstructionException exception) {
                executePipeInputs.valid.set(3);
            }
        }
        if (executePipeInputs.valid.get() != 1) {
            executePipeInputs.srcA.set(15);
            executePipeInputs.srcB.set(15);
            executePipeInputs.dstE.set(15);
            executePipeInputs.dstM.set(15);
        }
    }

    @Override
    protected void computeResult() throws TimingException {
        memoryPipeOutputs.valid.set(executePipeControl.valid.get());
        memoryPipeOutputs.icode.set(executePipeControl.icode.get());
        memoryPipeOutputs.ifun.set(executePipeControl.ifun.get());
        memoryPipeOutputs.valB.set(executePipeControl.valB.get());
        memoryPipeOutputs.valA.set(executePipeControl.valA.get());
        memoryPipeOutputs.dstE.set(executePipeControl.dstE.get());
        memoryPipeOutputs.dstM.set(executePipeControl.dstM.get());
        memoryPipeOutputs.srcA.set(executePipeControl.srcA.get());
        if (executePipeControl.valid.get() == 1) {
            int aluA;
            switch (executePipeControl.icode.get()) {
                case 2:
                case 6:
                    aluA = executePipeControl.valA.get();
                    break;
                case 3:
                case 4:
                case 5:
                case 12:
                case 14:
                    aluA = executePipeControl.valB.get();
                    break;
                case 8:
                    if (!Conditions.isValid(executePipeControl.ifun.get())) {
                        aluA = -4;
                    } else {
                        aluA = executePipeControl.ifun.get() == 8 ? 0 : executePipeControl.valB.get();
                    }
                    break;
                case 9:
                case 11:
                    aluA = 4;
                    break;
                case 10:
                    aluA = -4;
                    break;
                default:
                    aluA = 0;
                    break;
            }

            int aluB;
            switch (executePipeControl.icode.get()) {
                case 2:
                case 3:
                    aluB = 0;
                    break;
                case 4:
                case 5:
                case 6:
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 14:
                    aluB = executePipeControl.valC.get();
                    break;
                default:
                    aluB = 0;
                    break;
            }
            int aluFunction;
            boolean validFlags;
            switch (executePipeControl.icode.get()) {
                case 2:
                case 3:
                case 9:
                case 10:
                case 11:
                    aluFunction = 0;
                    validFlags = false;
                    break;
                case 4:
                case 5:
                case 8:
                case 14:
                    switch (executePipeControl.ifun.get() & 7) {
                        case 0:
                        case 1:
                            aluFunction = 0;
                            break;
                        case 2:
                            aluFunction = 7;
                            break;
                        case 4:
                            aluFunction = 8;
                            break;
                        default:
                            aluFunction = 0;
                            break;
                    }
                    validFlags = false;
                    break;
                case 6:
                case 12:
                    aluFunction = executePipeControl.ifun.get();
                    validFlags = true;
                    break;
                default:
                    aluFunction = 0;
                    validFlags = false;
                    break;
            }

            boolean signA = aluA < 0;
            boolean signB = aluB < 0;
            boolean signR;
            boolean overflow;
            boolean zero;
            switch (aluFunction) {
                case 0: // add
                    memoryPipeOutputs.valE.set(aluB + aluA);
                    signR = (memoryPipeOutputs.valE.get()) < 0;
                    overflow = signA == signB && signR != signB;
                    break;
                case 1: // subtract
                    memoryPipeOutputs.valE.set(aluB - aluA);
                    signR = (memoryPipeOutputs.valE.get()) < 0;
                    overflow = signA != signB && signR != signB;
                    break;
                case 2: // and
                    memoryPipeOutputs.valE.set(aluB & aluA);
                    signR = (memoryPipeOutputs.valE.get()) < 0;
                    overflow = false;
                    break;
                case 3: // xor
                    memoryPipeOutputs.valE.set(aluB ^ aluA);
                    signR = (memoryPipeOutputs.valE.get()) < 0;
                    overflow = false;
                    break;
                case 4: { // multiply
                    int result = aluB * aluA;
                    memoryPipeOutputs.valE.set(result);
                    signR = (memoryPipeOutputs.valE.get()) < 0;
                    overflow = aluB != 0 && (result / aluB) != aluA;
                    break;
                }
                case 5: // divide
                    memoryPipeOutputs.valE.set(aluA == 0 ? aluB : aluB / aluA);
                    signR = (memoryPipeOutputs.valE.get()) < 0;
                    overflow = (aluA == 0);
                    break;
                case 6: // remainder
                    memoryPipeOutputs.valE.set(aluA == 0 ? aluB : aluB % aluA);
                    signR = (memoryPipeOutputs.valE.get()) < 0;
                    overflow = (aluA == 0);
                    break;
                case 7: // scaled by 2 plus
                    memoryPipeOutputs.valE.set(2 * aluB + aluA);
                    signR = (memoryPipeOutputs.valE.get()) < 0;
                    overflow = signA == signB && signR != signB;
                    break;
                case 8: // scaled by 4 plus
                    memoryPipeOutputs.valE.set(4 * aluB + aluA);
                    signR = (memoryPipeOutputs.valE.get()) < 0;
                    overflow = signA == signB && signR != signB;
                    break;
                default:
                    signR = (memoryPipeOutputs.valE.get()) < 0;
                    overflow = false;
                    break;
            }

            // Flag bits: 0x100 zero, 0x10 sign, 0x1 overflow
            if (validFlags) {
                zero = (memoryPipeOutputs.valE.get()) == 0;
                clockCounter.flags.set((zero ? 256 : 0) | (signR ? 16 : 0) | (overflow ? 1 : 0));
            } else {
                clockCounter.flags.set(clockCycles.flags.get());
            }

            boolean cond;
            switch (executePipeControl.icode.get()) {
                case 2:
                case 7:
                    zero = (clockCycles.flags.get() & 0x100) != 0;
                    signR = (clockCycles.flags.get() & 0x10) != 0;
                    overflow = (clockCycles.flags.get() & 1) != 0;
                    switch (executePipeControl.ifun.get()) {
                        case 0:
                            cond = true;
                            break;
                        case 1:
                            cond = (signR ^ overflow) | zero;
                            break;
                        case 2:
                            cond = signR ^ overflow;
                            break;
                        case 3:
                            cond = zero;
                            break;
                        case 4:
                            cond = !zero;
                            break;
                        case 5:
                            cond = !(signR ^ overflow);
                            break;
                        case 6:
                            cond = (!(signR ^ overflow)) & (!zero);
                            break;
                        default:
                            throw new AssertionError();
                    }
                    break;
                default:
                    cond = true;
                    break;
            }
            memoryPipeOutputs.cnd.set(cond ? 1 : 0);
        } else {
            memoryPipeOutputs.cnd.set(0);
        }
    }

    @Override
    protected void performStore() {
        memoryPipeInputs.icode.set(writebackPipeOutputs.icode.get());
        memoryPipeInputs.ifun.set(writebackPipeOutputs.ifun.get());
        memoryPipeInputs.cnd.set(writebackPipeOutputs.cnd.get());
        memoryPipeInputs.valE.set(writebackPipeOutputs.valE.get());
        memoryPipeInputs.dstE.set(writebackPipeOutputs.dstE.get());
        memoryPipeInputs.dstM.set(writebackPipeOutputs.dstM.get());
        memoryPipeInputs.valP.set(writebackPipeOutputs.valP.get());

        if (writebackPipeOutputs.valid.get() == 1) {
            try {
                switch (writebackPipeOutputs.icode.get()) {
                    case 4:
                    case 10:
                        BitOps.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valA.get());
                        break;
                    case 8:
                        if (!Conditions.isValid(writebackPipeOutputs.ifun.get())) {
                            BitOps.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valP.get());
                        }
                        break;
                    default:
                        break;
                }
                switch (writebackPipeOutputs.icode.get()) {
                    case 5:
                        memoryPipeInputs.valM.set(BitOps.readWord(writebackPipeOutputs.valE.get()));
                        break;
                    case 8:
                        if (Conditions.isShort(writebackPipeOutputs.ifun.get())) {
                            BitOps.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valP.get());
                        } else if (Conditions.isAlways(writebackPipeOutputs.ifun.get())) {
                            memoryPipeInputs.valM.set(writebackPipeOutputs.valA.get());
                        } else if (Conditions.isValid(writebackPipeOutputs.ifun.get())) {
                            memoryPipeInputs.valE.set(writebackPipeOutputs.valP.get());
                            memoryPipeInputs.valM.set(Conditions.usesMemoryValue(writebackPipeOutputs.ifun.get())
                                    ? writebackPipeOutputs.valE.get() : BitOps.readWord(writebackPipeOutputs.valE.get()));
                        }
                        break;
                    case 9:
                    case 11:
                    case 13:
                        memoryPipeInputs.valM.set(BitOps.readWord(writebackPipeOutputs.valA.get()));
                        break;
                    case 14:
                        switch (writebackPipeOutputs.ifun.get() & 8) {
                            case 0:
                                memoryPipeInputs.valM.set(writebackPipeOutputs.valE.get());
                                break;
                            case 8:
                                memoryPipeInputs.valM.set(BitOps.readWord(writebackPipeOutputs.valE.get()));
                                break;
                            default:
                                break;
                        }
                    default:
                        break;
                }
                memoryPipeInputs.valid.set(writebackPipeOutputs.valid.get());
            } catch (InvalidAddressException toCatch) {
                memoryPipeInputs.valid.set(2);
            }
        } else {
            memoryPipeInputs.valid.set(writebackPipeOutputs.valid.get());
        }
    }

    @Override
    protected void commit()
            throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException {

        if (writebackPipeInputs.valid.get() == 1) {
            try {
                try {
                    if (writebackPipeInputs.dstE.get() != 15 && writebackPipeInputs.cnd.get() == 1) {
                        codecTable.write(writebackPipeInputs.dstE.get(), writebackPipeInputs.valE.get());
                    }

                    if (writebackPipeInputs.dstM.get() != 15) {
                        codecTable.write(writebackPipeInputs.dstM.get(), writebackPipeInputs.valM.get());
                    }

                    fetchPipeInputs.stat.set(writebackPipeInputs.valid.get());
                } catch (MemoryAccessException toCatch) {
                    throw new InvalidInstructionException(this, toCatch);
                }
            } catch (InvalidInstructionException toCatch) {
                fetchPipeInputs.stat.set(3);
            }
        } else {
            fetchPipeInputs.stat.set(writebackPipeInputs.valid.get());
        }
        if (fetchPipeInputs.stat.get() == 2) {
            throw new InvalidAddressException();
        } else if (fetchPipeInputs.stat.get() == 3) {
            throw new InvalidInstructionException(this);
        } else if (fetchPipeInputs.stat.get() == 4) {
            throw new HaltException(this);
        }
        if (writebackPipeInputs.valid.get() == 1) {
            selectResult();
        }
    }

    private void selectResult() {
        switch (executePipeControl.icode.get()) {
            case 9:
                fetchPipeInputs.pc.set(writebackPipeInputs.valM.get());
                break;
            case 8:
            case 14: {
                int ifun = executePipeControl.ifun.get();
                if (Conditions.isShort(ifun)) {
                    fetchPipeInputs.pc.set(decodePipeControl.rA.get());
                } else if (Conditions.isIndirect(ifun)) {
                    fetchPipeInputs.pc.set(writebackPipeInputs.valM.get());
                } else if (Conditions.isAlways(ifun)) {
                    fetchPipeInputs.pc.set(executePipeControl.valA.get());
                } else {
                    fetchPipeInputs.pc.set(writebackPipeOutputs.valE.get());
                }
                break;
            }
            case 7:
                if (writebackPipeOutputs.cnd.get() == 1) {
                    fetchPipeInputs.pc.set(executePipeControl.valB.get());
                } else {
                    fetchPipeInputs.pc.set(executePipeControl.srcA.get());
                }
                break;
            default:
                fetchPipeInputs.pc.set(executePipeControl.srcA.get());
                break;
        }
    }

}

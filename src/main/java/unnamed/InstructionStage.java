package unnamed;

public class InstructionStage extends UnpipelinedCpuBase {

    public InstructionStage(String name, MemoryDevice memory) {
        super(name, memory);
    }

    @Override
    protected void onReset() throws TimingException {
        try {
            fetchPipeOutputs.iCd.set(pipeline.readRegisters(fetchPipeControl.pc.get(), 1)[0].value() >>> 4);
            fetchPipeOutputs.iFn.set(pipeline.readRegisters(fetchPipeControl.pc.get(), 1)[0].value() & 0xf);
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
                        fetchPipeOutputs.rA.set(pipeline.readRegisters(fetchPipeControl.pc.get() + 1, 1)[0].value() >>> 4);
                        break;
                    case 8:
                        fetchPipeOutputs.rA.set(fetchPipeOutputs.iFn.get() == 0 ? 15
                                : pipeline.readRegisters(fetchPipeControl.pc.get() + 1, 1)[0].value() >>> 4);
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
                        fetchPipeOutputs.rB.set(pipeline.readRegisters(fetchPipeControl.pc.get() + 1, 1)[0].value() & 0xf);
                        break;
                    case 8:
                        fetchPipeOutputs.rB.set(ConditionUtil.usesLinkRegister(fetchPipeOutputs.iFn.get())
                                ? pipeline.readRegisters(fetchPipeControl.pc.get() + 1, 1)[0].value() & 0xf : 15);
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
                        fetchPipeOutputs.valC.set(pipeline.readWordUnchecked(fetchPipeControl.pc.get() + 2));
                        break;
                    case 7:
                        fetchPipeOutputs.valC.set(pipeline.readWordUnchecked(fetchPipeControl.pc.get() + 1));
                        break;
                    case 8: {
                        int start = fetchPipeControl.pc.get();
                        fetchPipeOutputs.valC
                                .set(ConditionUtil.isRegisterTarget(fetchPipeOutputs.iFn.get()) ? 0 : pipeline.readWordUnchecked(start
                                        + (ConditionUtil.isDirect(fetchPipeOutputs.iFn.get()) ? 1 : 2)));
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
    protected void onStart() throws TimingException {
        executePipeInputs.stat.set(decodePipeControl.stat.get());
        executePipeInputs.icode.set(decodePipeControl.iCd.get());
        executePipeInputs.ifun.set(decodePipeControl.iFn.get());
        executePipeInputs.constant.set(decodePipeControl.valC.get());
        executePipeInputs.nextPC.set(decodePipeControl.valP.get());
        if (decodePipeControl.stat.get() == 1) {
            try {

                switch (decodePipeControl.iCd.get()) {
                    // Set source A
                    case 2:
                    case 4:
                    case 6:
                    case 10:
                        executePipeInputs.srcA.set(decodePipeControl.rA.get());
                        break;
                    case 8:
                        executePipeInputs.srcA.set(
                                decodePipeControl.iFn.get() == 8 ? decodePipeControl.rA.get()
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
                switch (decodePipeControl.iCd.get()) {
                    case 4:
                    case 5:
                    case 6:
                    case 12:
                    case 14:
                        executePipeInputs.srcB.set(decodePipeControl.rB.get());
                        break;
                    case 8:
                        executePipeInputs.srcB.set(ConditionUtil.usesLinkRegister(decodePipeControl.iFn.get())
                                ? decodePipeControl.rB.get() : 4);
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
                switch (decodePipeControl.iCd.get()) {
                    case 2:
                    case 3:
                    case 6:
                    case 12:
                        executePipeInputs.dstE.set(decodePipeControl.rB.get());
                        break;
                    case 8:
                        executePipeInputs.dstE.set(ConditionUtil.usesLinkRegister(decodePipeControl.iFn.get())
                                ? decodePipeControl.rA.get() : 4);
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
                switch (decodePipeControl.iCd.get()) {
                    case 5:
                    case 11:
                        executePipeInputs.dstM.set(decodePipeControl.rA.get());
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
                        executePipeInputs.valA.set((state.readValue(executePipeInputs.srcA.get())));
                    } else {
                        executePipeInputs.valA.set(0);
                    }
                    if (executePipeInputs.srcB.get() != 15) {
                        executePipeInputs.valB.set((state.readValue(executePipeInputs.srcB.get())));
                    } else {
                        executePipeInputs.valB.set(0);
                    }
                } catch (MemoryAccessException toCatch) {
                    throw new InvalidInstructionException(this, toCatch);
                }
            } catch (InvalidInstructionException exception) {
                executePipeInputs.stat.set(3);
            }
        }
        if (executePipeInputs.stat.get() != 1) {
            executePipeInputs.srcA.set(15);
            executePipeInputs.srcB.set(15);
            executePipeInputs.dstE.set(15);
            executePipeInputs.dstM.set(15);
        }
    }

    @Override
    protected void onStop() throws TimingException {
        memoryPipeOutputs.stat.set(executePipeControl.stat.get());
        memoryPipeOutputs.iCd.set(executePipeControl.iCd.get());
        memoryPipeOutputs.iFn.set(executePipeControl.iFn.get());
        memoryPipeOutputs.valC.set(executePipeControl.valC.get());
        memoryPipeOutputs.valA.set(executePipeControl.valA.get());
        memoryPipeOutputs.dstE.set(executePipeControl.dstE.get());
        memoryPipeOutputs.dstM.set(executePipeControl.dstM.get());
        memoryPipeOutputs.valP.set(executePipeControl.valP.get());
        if (executePipeControl.stat.get() == 1) {
            int aluA;
            switch (executePipeControl.iCd.get()) {
                case 2:
                case 6:
                    aluA = executePipeControl.valA.get();
                    break;
                case 3:
                case 4:
                case 5:
                case 12:
                case 14:
                    aluA = executePipeControl.valC.get();
                    break;
                case 8:
                    if (!ConditionUtil.usesLinkRegister(executePipeControl.iFn.get())) {
                        aluA = -4;
                    } else {
                        aluA = executePipeControl.iFn.get() == 8 ? 0 : executePipeControl.valC.get();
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
            switch (executePipeControl.iCd.get()) {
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
                    aluB = executePipeControl.valB.get();
                    break;
                default:
                    aluB = 0;
                    break;
            }
            int aluFunction;
            boolean validFlags;
            switch (executePipeControl.iCd.get()) {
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
                    switch (executePipeControl.iFn.get() & 7) {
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
                    aluFunction = executePipeControl.iFn.get();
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
                clockCounter.cc.set((zero ? 256 : 0) | (signR ? 16 : 0) | (overflow ? 1 : 0));
            } else {
                clockCounter.cc.set(clockCycles.cc.get());
            }

            boolean cond;
            switch (executePipeControl.iCd.get()) {
                case 2:
                case 7:
                    zero = (clockCycles.cc.get() & 0x100) != 0;
                    signR = (clockCycles.cc.get() & 0x10) != 0;
                    overflow = (clockCycles.cc.get() & 1) != 0;
                    switch (executePipeControl.iFn.get()) {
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
    protected void onHalt() {
        memoryPipeInputs.iCd.set(writebackPipeOutputs.iCd.get());
        memoryPipeInputs.iFn.set(writebackPipeOutputs.iFn.get());
        memoryPipeInputs.cnd.set(writebackPipeOutputs.cnd.get());
        memoryPipeInputs.valE.set(writebackPipeOutputs.valE.get());
        memoryPipeInputs.dstE.set(writebackPipeOutputs.dstE.get());
        memoryPipeInputs.dstM.set(writebackPipeOutputs.dstM.get());
        memoryPipeInputs.valP.set(writebackPipeOutputs.valP.get());

        if (writebackPipeOutputs.stat.get() == 1) {
            try {
                switch (writebackPipeOutputs.iCd.get()) {
                    case 4:
                    case 10:
                        pipeline.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valA.get());
                        break;
                    case 8:
                        if (!ConditionUtil.usesLinkRegister(writebackPipeOutputs.iFn.get())) {
                            pipeline.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valP.get());
                        }
                        break;
                    default:
                        break;
                }
                switch (writebackPipeOutputs.iCd.get()) {
                    case 5:
                        memoryPipeInputs.valM.set(pipeline.readWord(writebackPipeOutputs.valE.get()));
                        break;
                    case 8:
                        if (ConditionUtil.isDirect(writebackPipeOutputs.iFn.get())) {
                            pipeline.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valP.get());
                        } else if (ConditionUtil.isRegisterTarget(writebackPipeOutputs.iFn.get())) {
                            memoryPipeInputs.valM.set(writebackPipeOutputs.valA.get());
                        } else if (ConditionUtil.usesLinkRegister(writebackPipeOutputs.iFn.get())) {
                            memoryPipeInputs.valE.set(writebackPipeOutputs.valP.get());
                            memoryPipeInputs.valM.set(ConditionUtil.isAddressTarget(writebackPipeOutputs.iFn.get())
                                    ? writebackPipeOutputs.valE.get() : pipeline.readWord(writebackPipeOutputs.valE.get()));
                        }
                        break;
                    case 9:
                    case 11:
                    case 13:
                        memoryPipeInputs.valM.set(pipeline.readWord(writebackPipeOutputs.valA.get()));
                        break;
                    case 14:
                        switch (writebackPipeOutputs.iFn.get() & 8) {
                            case 0:
                                memoryPipeInputs.valM.set(writebackPipeOutputs.valE.get());
                                break;
                            case 8:
                                memoryPipeInputs.valM.set(pipeline.readWord(writebackPipeOutputs.valE.get()));
                                break;
                            default:
                                break;
                        }
                    default:
                        break;
                }
                memoryPipeInputs.stat.set(writebackPipeOutputs.stat.get());
            } catch (InvalidAddressException toCatch) {
                memoryPipeInputs.stat.set(2);
            }
        } else {
            memoryPipeInputs.stat.set(writebackPipeOutputs.stat.get());
        }
    }

    @Override
    protected void executeInstruction()
            throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException {

        if (writebackPipeInputs.stat.get() == 1) {
            try {
                try {
                    if (writebackPipeInputs.dstE.get() != 15 && writebackPipeInputs.cnd.get() == 1) {
                        state.writeValue(writebackPipeInputs.dstE.get(), writebackPipeInputs.valE.get());
                    }

                    if (writebackPipeInputs.dstM.get() != 15) {
                        state.writeValue(writebackPipeInputs.dstM.get(), writebackPipeInputs.valM.get());
                    }

                    fetchPipeInputs.stat.set(writebackPipeInputs.stat.get());
                } catch (MemoryAccessException toCatch) {
                    throw new InvalidInstructionException(this, toCatch);
                }
            } catch (InvalidInstructionException toCatch) {
                fetchPipeInputs.stat.set(3);
            }
        } else {
            fetchPipeInputs.stat.set(writebackPipeInputs.stat.get());
        }
        if (fetchPipeInputs.stat.get() == 2) {
            throw new InvalidAddressException();
        } else if (fetchPipeInputs.stat.get() == 3) {
            throw new InvalidInstructionException(this);
        } else if (fetchPipeInputs.stat.get() == 4) {
            throw new HaltException(this);
        }
        if (writebackPipeInputs.stat.get() == 1) {
            selectNextPc();
        }
    }

    private void selectNextPc() {
        switch (executePipeControl.iCd.get()) {
            case 9:
                fetchPipeInputs.pc.set(writebackPipeInputs.valM.get());
                break;
            case 8:
            case 14: {
                int ifun = executePipeControl.iFn.get();
                if (ConditionUtil.isDirect(ifun)) {
                    fetchPipeInputs.pc.set(decodePipeControl.valC.get());
                } else if (ConditionUtil.isLateTarget(ifun)) {
                    fetchPipeInputs.pc.set(writebackPipeInputs.valM.get());
                } else if (ConditionUtil.isRegisterTarget(ifun)) {
                    fetchPipeInputs.pc.set(executePipeControl.valA.get());
                } else {
                    fetchPipeInputs.pc.set(writebackPipeOutputs.valE.get());
                }
                break;
            }
            case 7:
                if (writebackPipeOutputs.cnd.get() == 1) {
                    fetchPipeInputs.pc.set(executePipeControl.valC.get());
                } else {
                    fetchPipeInputs.pc.set(executePipeControl.valP.get());
                }
                break;
            default:
                fetchPipeInputs.pc.set(executePipeControl.valP.get());
                break;
        }
    }

}

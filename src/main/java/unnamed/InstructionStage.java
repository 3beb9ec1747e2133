/*
 * Simulates one instruction at a time as five stage steps over shared stage registers. onReset
 * fetches and checks the instruction bytes at the fetch PC, onStart reads source registers, onStop
 * runs the ALU and condition codes, onHalt performs the data-memory access, and executeInstruction
 * writes registers and chooses the next PC. Each step reads the previous stage's output registers
 * and fills the next stage's input registers, so it relies on those outputs holding what the
 * earlier step wrote. A status travels with the instruction; once it is not 1, later steps skip
 * their work and forward it, and the last step turns it into an exception.
 */
package unnamed;

public class InstructionStage extends UnpipelinedCpuBase {

    public InstructionStage(String name, MemoryDevice memory) {
        super(name, memory);
    }

    @Override
    protected void onReset() throws TimingException {
        try {
            // The first instruction byte is split into nibbles. For example, byte 0x61 gives iCd 6
            // and iFn 1.
            decodeInputs.iCd.set(memory.readRegisters(fetchOutputs.pc.get(), 1)[0].value() >>> 4);
            decodeInputs.iFn.set(memory.readRegisters(fetchOutputs.pc.get(), 1)[0].value() & 0xf);
            // Status codes: 1 ok, 2 invalid address, 3 invalid instruction, 4 halt
            switch (decodeInputs.iCd.get()) {
                case 0:
                case 1:
                case 3:
                case 9:
                case 10:
                case 11:
                case 13:
                    switch (decodeInputs.iFn.get()) {
                        case 0:
                            decodeInputs.stat.set(1);
                            break;
                        default:
                            decodeInputs.stat.set(3);
                            break;
                    }
                    break;
                case 2:
                case 7:
                    switch (decodeInputs.iFn.get()) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            decodeInputs.stat.set(1);
                            break;
                        default:
                            decodeInputs.stat.set(3);
                            break;
                    }
                    break;
                case 4:
                case 5:
                    switch (decodeInputs.iFn.get()) {
                        case 0:
                        case 1:
                        case 2:
                        case 4:
                            decodeInputs.stat.set(1);
                            break;
                        default:
                            decodeInputs.stat.set(3);
                            break;
                    }
                    break;
                case 6:
                case 12: {
                    switch (decodeInputs.iFn.get()) {
                        case 0:
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        case 5:
                        case 6:
                            decodeInputs.stat.set(1);
                            break;
                        default:
                            decodeInputs.stat.set(3);
                            break;
                    }
                    break;
                }
                case 8:
                case 14: {
                    // Only the low three bits are checked here, so bit 3 of iFn never affects
                    // validity. For example, iFn 12 masks to 4 and is valid, while iFn 8 masks to
                    // 0 and is valid only for iCd 8.
                    int ifun = decodeInputs.iFn.get() & (1 << 3) - 1;
                    if (ifun == 1 || ifun == 2 || ifun == 4
                            || decodeInputs.iCd.get() == 8 && ifun == 0) {
                        decodeInputs.stat.set(1);
                    } else {
                        decodeInputs.stat.set(3);
                    }
                    break;
                }
                default:
                    decodeInputs.stat.set(3);
                    break;
            }

            // Only valid instructions get their register, constant and length fields. Otherwise
            // rA, rB, valC and valP keep whatever they held before.
            if (decodeInputs.stat.get() == 1) {
                // Set register A (15 means no register)
                switch (decodeInputs.iCd.get()) {
                    case 0:
                        decodeInputs.rA.set(15);
                        // Halt passes validation as status 1 and is turned into status 4 only
                        // here. It then travels to writeback like any other status.
                        decodeInputs.stat.set(4);
                        break;
                    case 2:
                    case 4:
                    case 5:
                    case 6:
                    case 10:
                    case 11:
                        // The second byte holds rA in its high nibble and rB in its low nibble.
                        decodeInputs.rA.set(memory.readRegisters(fetchOutputs.pc.get() + 1, 1)[0].value() >>> 4);
                        break;
                    case 8:
                        // For iCd 8, iFn 0 has no register byte, so rA is 15 rather than reading
                        // pc+1.
                        decodeInputs.rA.set(decodeInputs.iFn.get() == 0 ? 15
                                : memory.readRegisters(fetchOutputs.pc.get() + 1, 1)[0].value() >>> 4);
                        break;
                    default:
                        decodeInputs.rA.set(15);
                        break;
                }
                // Set register B
                switch (decodeInputs.iCd.get()) {
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 12:
                    case 14:
                        decodeInputs.rB.set(memory.readRegisters(fetchOutputs.pc.get() + 1, 1)[0].value() & 0xf);
                        break;
                    case 8:
                        decodeInputs.rB.set(ConditionUtil.usesLinkRegister(decodeInputs.iFn.get())
                                ? memory.readRegisters(fetchOutputs.pc.get() + 1, 1)[0].value() & 0xf : 15);
                        break;
                    default:
                        decodeInputs.rB.set(15);
                        break;
                }
                // Set immediate value
                switch (decodeInputs.iCd.get()) {
                    case 3:
                    case 4:
                    case 5:
                    case 12:
                    case 14:
                        // These codes carry a register byte, so the constant starts at pc+2.
                        decodeInputs.valC.set(memory.readWordUnchecked(fetchOutputs.pc.get() + 2));
                        break;
                    case 7:
                        // iCd 7 has no register byte, so its constant starts right after the
                        // opcode.
                        decodeInputs.valC.set(memory.readWordUnchecked(fetchOutputs.pc.get() + 1));
                        break;
                    case 8: {
                        int start = fetchOutputs.pc.get();
                        // Register-target forms carry no constant, so they get 0. Other forms read
                        // the constant at pc+1 when isDirect holds and at pc+2 otherwise.
                        decodeInputs.valC
                                .set(ConditionUtil.isRegisterTarget(decodeInputs.iFn.get()) ? 0 : memory.readWordUnchecked(start
                                        + (ConditionUtil.isDirect(decodeInputs.iFn.get()) ? 1 : 2)));
                        break;
                    }
                    default:
                        decodeInputs.valC.set(0);
                        break;
                }
                // Set valP
                switch (decodeInputs.iCd.get()) {
                    case 0:
                    case 1:
                    case 9:
                    case 13:
                        decodeInputs.valP.set(fetchOutputs.pc.get() + 1);
                        break;
                    case 2:
                    case 6:
                    case 10:
                    case 11:
                        decodeInputs.valP.set(fetchOutputs.pc.get() + 2);
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 12:
                    case 14:
                        decodeInputs.valP.set(fetchOutputs.pc.get() + 6);
                        break;
                    case 7:
                        decodeInputs.valP.set(fetchOutputs.pc.get() + 5);
                        break;
                    case 8: {
                        int start = fetchOutputs.pc.get();
                        switch (decodeInputs.iFn.get()) {
                            case 0:
                                decodeInputs.valP.set(start + 5);
                                break;
                            case 8:
                                decodeInputs.valP.set(start + 2);
                                break;
                            default:
                                decodeInputs.valP.set(start + 6);
                                break;
                        }
                        break;
                    }
                    default:
                        // Every iCd that validation accepts (0 to 14) has a case above, so this
                        // line is reached only if the two tables disagree. A new opcode needs an
                        // entry in both.
                        throw new AssertionError();
                }
            }
        } catch (InvalidAddressException toCatch) {
            decodeInputs.stat.set(2);
        }
    }

    @Override
    protected void onStart() throws TimingException {
        // These copies happen whatever the status, so a failed or halting instruction still
        // carries its code and status forward.
        executeInputs.stat.set(decodeOutputs.stat.get());
        executeInputs.icode.set(decodeOutputs.iCd.get());
        executeInputs.ifun.set(decodeOutputs.iFn.get());
        executeInputs.constant.set(decodeOutputs.valC.get());
        executeInputs.nextPC.set(decodeOutputs.valP.get());
        if (decodeOutputs.stat.get() == 1) {
            try {

                switch (decodeOutputs.iCd.get()) {
                    // Set source A
                    case 2:
                    case 4:
                    case 6:
                    case 10:
                        executeInputs.srcA.set(decodeOutputs.rA.get());
                        break;
                    case 8:
                        // For iCd 8, only iFn 8 reads rA. Other forms read no register for A.
                        executeInputs.srcA.set(
                                decodeOutputs.iFn.get() == 8 ? decodeOutputs.rA.get()
                                        : 15);
                        break;
                    case 9:
                    case 11:
                    case 13:
                        // These codes use the fixed register 4 as source A rather than an encoded
                        // register.
                        executeInputs.srcA.set(4);
                        break;
                    default:
                        executeInputs.srcA.set(15);
                        break;
                }
                // Set source B
                switch (decodeOutputs.iCd.get()) {
                    case 4:
                    case 5:
                    case 6:
                    case 12:
                    case 14:
                        executeInputs.srcB.set(decodeOutputs.rB.get());
                        break;
                    case 8:
                        // Forms that use the link register take rB as the base. All other forms
                        // fall back to register 4.
                        executeInputs.srcB.set(ConditionUtil.usesLinkRegister(decodeOutputs.iFn.get())
                                ? decodeOutputs.rB.get() : 4);
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                        executeInputs.srcB.set(4);
                        break;
                    default:
                        executeInputs.srcB.set(15);
                        break;
                }
                // Set destination E
                switch (decodeOutputs.iCd.get()) {
                    case 2:
                    case 3:
                    case 6:
                    case 12:
                        executeInputs.dstE.set(decodeOutputs.rB.get());
                        break;
                    case 8:
                        executeInputs.dstE.set(ConditionUtil.usesLinkRegister(decodeOutputs.iFn.get())
                                ? decodeOutputs.rA.get() : 4);
                        break;
                    case 9:
                    case 10:
                    case 11:
                    case 13:
                        executeInputs.dstE.set(4);
                        break;
                    default:
                        executeInputs.dstE.set(15);
                        break;
                }
                // Set destination M
                switch (decodeOutputs.iCd.get()) {
                    case 5:
                    case 11:
                        executeInputs.dstM.set(decodeOutputs.rA.get());
                        break;
                    case 13:
                        // iCd 13 always loads into the fixed register 5.
                        executeInputs.dstM.set(5);
                        break;
                    default:
                        executeInputs.dstM.set(15);
                        break;
                }
                // Register 15 means no register, so nothing is read
                try {
                    if (executeInputs.srcA.get() != 15) {
                        executeInputs.valA.set((state.readValue(executeInputs.srcA.get())));
                    } else {
                        executeInputs.valA.set(0);
                    }
                    if (executeInputs.srcB.get() != 15) {
                        executeInputs.valB.set((state.readValue(executeInputs.srcB.get())));
                    } else {
                        executeInputs.valB.set(0);
                    }
                } catch (MemoryAccessException toCatch) {
                    // A failed register read is rewrapped so the outer catch below turns it into
                    // status 3.
                    throw new InvalidInstructionException(this, toCatch);
                }
            } catch (InvalidInstructionException exception) {
                executeInputs.stat.set(3);
            }
        }
        // Any status other than 1 clears all four register numbers. This keeps later stages from
        // reading or writing registers for a failed or halting instruction, including stale
        // numbers left from an earlier instruction.
        if (executeInputs.stat.get() != 1) {
            executeInputs.srcA.set(15);
            executeInputs.srcB.set(15);
            executeInputs.dstE.set(15);
            executeInputs.dstM.set(15);
        }
    }

    @Override
    protected void onStop() throws TimingException {
        memoryInputs.stat.set(executeOutputs.stat.get());
        memoryInputs.iCd.set(executeOutputs.iCd.get());
        memoryInputs.iFn.set(executeOutputs.iFn.get());
        memoryInputs.valC.set(executeOutputs.valC.get());
        memoryInputs.valA.set(executeOutputs.valA.get());
        memoryInputs.dstE.set(executeOutputs.dstE.get());
        memoryInputs.dstM.set(executeOutputs.dstM.get());
        memoryInputs.valP.set(executeOutputs.valP.get());
        if (executeOutputs.stat.get() == 1) {
            // aluA is the operand added to aluB. For example, iCd 10 uses -4 and iCd 9 and 11 use
            // +4, which moves the value read from register 4 down or up by 4.
            int aluA;
            switch (executeOutputs.iCd.get()) {
                case 2:
                case 6:
                    aluA = executeOutputs.valA.get();
                    break;
                case 3:
                case 4:
                case 5:
                case 12:
                case 14:
                    aluA = executeOutputs.valC.get();
                    break;
                case 8:
                    if (!ConditionUtil.usesLinkRegister(executeOutputs.iFn.get())) {
                        // Forms that do not use the link register also adjust register 4 by -4.
                        aluA = -4;
                    } else {
                        // iFn 8 adds 0, so the base register passes through unchanged. Other link
                        // forms add the constant.
                        aluA = executeOutputs.iFn.get() == 8 ? 0 : executeOutputs.valC.get();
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
            switch (executeOutputs.iCd.get()) {
                // iCd 2 and 3 add aluA to 0, which simply moves valA or valC into valE.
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
                    aluB = executeOutputs.valB.get();
                    break;
                default:
                    aluB = 0;
                    break;
            }
            int aluFunction;
            boolean validFlags;
            // Only iCd 6 and 12 take their ALU operation from iFn and update the flags. Because
            // validation limits their iFn to 0 to 6, aluFunction ends up in the range 0 to 8.
            switch (executeOutputs.iCd.get()) {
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
                    // For address-forming codes, the low three bits pick the scaling. For example,
                    // iCd 5 with iFn 4, valB 8 and valC 12 gives 4*8+12 = 44.
                    switch (executeOutputs.iFn.get() & 7) {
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
                    aluFunction = executeOutputs.iFn.get();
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
                    memoryInputs.valE.set(aluB + aluA);
                    signR = (memoryInputs.valE.get()) < 0;
                    // Addition overflows when both operands share a sign and the result's sign
                    // differs. For example, 0x7fffffff + 1 wraps to a negative value and sets
                    // overflow.
                    overflow = signA == signB && signR != signB;
                    break;
                case 1: // subtract
                    memoryInputs.valE.set(aluB - aluA);
                    signR = (memoryInputs.valE.get()) < 0;
                    // Subtraction (B minus A) overflows when the operands' signs differ and the
                    // result's sign differs from B. For example, 0x80000000 - 1 wraps to a
                    // positive value.
                    overflow = signA != signB && signR != signB;
                    break;
                case 2: // and
                    memoryInputs.valE.set(aluB & aluA);
                    signR = (memoryInputs.valE.get()) < 0;
                    overflow = false;
                    break;
                case 3: // xor
                    memoryInputs.valE.set(aluB ^ aluA);
                    signR = (memoryInputs.valE.get()) < 0;
                    overflow = false;
                    break;
                case 4: { // multiply
                    int result = aluB * aluA;
                    memoryInputs.valE.set(result);
                    signR = (memoryInputs.valE.get()) < 0;
                    // A product is checked by dividing it back. For example, 65536*65536 wraps to
                    // 0, and 0/65536 is not 65536, so overflow is set. A zero aluB cannot overflow
                    // and also avoids a division by zero.
                    overflow = aluB != 0 && (result / aluB) != aluA;
                    break;
                }
                case 5: // divide
                    // A zero divisor does not throw. It yields aluB unchanged and reports it
                    // through the overflow flag.
                    memoryInputs.valE.set(aluA == 0 ? aluB : aluB / aluA);
                    signR = (memoryInputs.valE.get()) < 0;
                    overflow = (aluA == 0);
                    break;
                case 6: // remainder
                    memoryInputs.valE.set(aluA == 0 ? aluB : aluB % aluA);
                    signR = (memoryInputs.valE.get()) < 0;
                    overflow = (aluA == 0);
                    break;
                case 7: // scaled by 2 plus
                    memoryInputs.valE.set(2 * aluB + aluA);
                    signR = (memoryInputs.valE.get()) < 0;
                    // The scaled forms apply the add rule to the operands' original signs.
                    overflow = signA == signB && signR != signB;
                    break;
                case 8: // scaled by 4 plus
                    memoryInputs.valE.set(4 * aluB + aluA);
                    signR = (memoryInputs.valE.get()) < 0;
                    overflow = signA == signB && signR != signB;
                    break;
                default:
                    // With aluFunction limited to 0 to 8, this branch is not taken. If it were,
                    // valE would keep its previous value.
                    signR = (memoryInputs.valE.get()) < 0;
                    overflow = false;
                    break;
            }

            // Flag bits: 0x100 zero, 0x10 sign, 0x1 overflow
            if (validFlags) {
                zero = (memoryInputs.valE.get()) == 0;
                // For example, a zero result gives 0x100, and a negative result that overflowed
                // gives 0x11. Instructions that do not set flags copy the current flags forward
                // unchanged.
                pcInputs.cc.set((zero ? 256 : 0) | (signR ? 16 : 0) | (overflow ? 1 : 0));
            } else {
                pcInputs.cc.set(pcOutputs.cc.get());
            }

            boolean cond;
            switch (executeOutputs.iCd.get()) {
                case 2:
                case 7:
                    // Conditions read pcOutputs, the flags as they stood before this instruction,
                    // not the pcInputs value written just above.
                    zero = (pcOutputs.cc.get() & 0x100) != 0;
                    signR = (pcOutputs.cc.get() & 0x10) != 0;
                    overflow = (pcOutputs.cc.get() & 1) != 0;
                    switch (executeOutputs.iFn.get()) {
                        case 0:
                            cond = true;
                            break;
                        case 1:
                            // For example, after 3 - 5 the sign flag is set without overflow, so
                            // iFn 1 and 2 hold and iFn 5 and 6 do not.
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
                            // Validation limits iCd 2 and 7 to iFn 0 to 6, so this line is
                            // unreachable.
                            throw new AssertionError();
                    }
                    break;
                default:
                    // Every other instruction counts as taken, because cnd only gates the dstE
                    // write and the iCd 7 branch.
                    cond = true;
                    break;
            }
            memoryInputs.cnd.set(cond ? 1 : 0);
        } else {
            // With a non-ok status, cnd 0 also stops any dstE write.
            memoryInputs.cnd.set(0);
        }
    }

    @Override
    protected void onHalt() {
        writebackInputs.iCd.set(memoryOutputs.iCd.get());
        writebackInputs.iFn.set(memoryOutputs.iFn.get());
        writebackInputs.cnd.set(memoryOutputs.cnd.get());
        writebackInputs.valE.set(memoryOutputs.valE.get());
        writebackInputs.dstE.set(memoryOutputs.dstE.get());
        writebackInputs.dstM.set(memoryOutputs.dstM.get());
        writebackInputs.valP.set(memoryOutputs.valP.get());

        if (memoryOutputs.stat.get() == 1) {
            try {
                switch (memoryOutputs.iCd.get()) {
                    // Stores write valA at the address the ALU computed.
                    case 4:
                    case 10:
                        memory.writeWord(memoryOutputs.valE.get(), memoryOutputs.valA.get());
                        break;
                    case 8:
                        if (!ConditionUtil.usesLinkRegister(memoryOutputs.iFn.get())) {
                            // Forms that do not use the link register push valP at the adjusted
                            // register 4 address.
                            memory.writeWord(memoryOutputs.valE.get(), memoryOutputs.valP.get());
                        }
                        break;
                    default:
                        break;
                }
                switch (memoryOutputs.iCd.get()) {
                    case 5:
                        writebackInputs.valM.set(memory.readWord(memoryOutputs.valE.get()));
                        break;
                    case 8:
                        if (ConditionUtil.isDirect(memoryOutputs.iFn.get())) {
                            memory.writeWord(memoryOutputs.valE.get(), memoryOutputs.valP.get());
                        } else if (ConditionUtil.isRegisterTarget(memoryOutputs.iFn.get())) {
                            writebackInputs.valM.set(memoryOutputs.valA.get());
                        } else if (ConditionUtil.usesLinkRegister(memoryOutputs.iFn.get())) {
                            // Link forms send valP to their dstE register (rA) instead of the ALU
                            // result. valM becomes the computed address itself for address
                            // targets, or the word loaded from that address otherwise.
                            writebackInputs.valE.set(memoryOutputs.valP.get());
                            writebackInputs.valM.set(ConditionUtil.isAddressTarget(memoryOutputs.iFn.get())
                                    ? memoryOutputs.valE.get() : memory.readWord(memoryOutputs.valE.get()));
                        }
                        break;
                    case 9:
                    case 11:
                    case 13:
                        // These codes read memory at valA, the value read from register 4 in
                        // decode, not at the adjusted valE.
                        writebackInputs.valM.set(memory.readWord(memoryOutputs.valA.get()));
                        break;
                    case 14:
                        // Bit 3 of iFn chooses the result. If it is clear, the computed address is
                        // the result; if it is set, the word at that address is. For example, iFn
                        // 12 loads.
                        switch (memoryOutputs.iFn.get() & 8) {
                            case 0:
                                writebackInputs.valM.set(memoryOutputs.valE.get());
                                break;
                            case 8:
                                writebackInputs.valM.set(memory.readWord(memoryOutputs.valE.get()));
                                break;
                            default:
                                break;
                        }
                    default:
                        break;
                }
                // The status is forwarded only after every access in this pass has succeeded.
                writebackInputs.stat.set(memoryOutputs.stat.get());
            } catch (InvalidAddressException toCatch) {
                writebackInputs.stat.set(2);
            }
        } else {
            writebackInputs.stat.set(memoryOutputs.stat.get());
        }
    }

    @Override
    protected void executeInstruction()
            throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException {

        if (writebackOutputs.stat.get() == 1) {
            try {
                try {
                    // A false condition suppresses only the dstE write, so a conditional move with
                    // cnd 0 leaves its register untouched. dstE is written before dstM, so when
                    // both name the same register, valM is the value that remains.
                    if (writebackOutputs.dstE.get() != 15 && writebackOutputs.cnd.get() == 1) {
                        state.writeValue(writebackOutputs.dstE.get(), writebackOutputs.valE.get());
                    }

                    if (writebackOutputs.dstM.get() != 15) {
                        state.writeValue(writebackOutputs.dstM.get(), writebackOutputs.valM.get());
                    }

                    fetchInputs.stat.set(writebackOutputs.stat.get());
                } catch (MemoryAccessException toCatch) {
                    throw new InvalidInstructionException(this, toCatch);
                }
            } catch (InvalidInstructionException toCatch) {
                // A failed register write turns into status 3.
                fetchInputs.stat.set(3);
            }
        } else {
            fetchInputs.stat.set(writebackOutputs.stat.get());
        }
        // Failing and halting statuses end here as exceptions, before the PC is updated. As a
        // result, a halted or faulting instruction leaves the fetch PC where it was.
        if (fetchInputs.stat.get() == 2) {
            throw new InvalidAddressException();
        } else if (fetchInputs.stat.get() == 3) {
            throw new InvalidInstructionException(this);
        } else if (fetchInputs.stat.get() == 4) {
            throw new HaltException(this);
        }
        if (writebackOutputs.stat.get() == 1) {
            selectNextPc();
        }
    }

    /**
     * Reads fields from several stages' output registers for the same instruction. This relies on
     * all of them still holding this instruction's values when writeback runs.
     */
    private void selectNextPc() {
        switch (executeOutputs.iCd.get()) {
            case 9:
                // iCd 9 continues at the word that the memory step loaded.
                fetchInputs.pc.set(writebackOutputs.valM.get());
                break;
            case 8:
            case 14: {
                int ifun = executeOutputs.iFn.get();
                if (ConditionUtil.isDirect(ifun)) {
                    // Direct forms jump to the decoded constant. Late targets use the memory
                    // step's valM, register targets use the register value, and all others use the
                    // ALU result.
                    fetchInputs.pc.set(decodeOutputs.valC.get());
                } else if (ConditionUtil.isLateTarget(ifun)) {
                    fetchInputs.pc.set(writebackOutputs.valM.get());
                } else if (ConditionUtil.isRegisterTarget(ifun)) {
                    fetchInputs.pc.set(executeOutputs.valA.get());
                } else {
                    fetchInputs.pc.set(memoryOutputs.valE.get());
                }
                break;
            }
            case 7:
                // A taken branch goes to valC. Otherwise execution falls through to valP; for
                // example, a branch at 0x20 not taken continues at 0x25.
                if (memoryOutputs.cnd.get() == 1) {
                    fetchInputs.pc.set(executeOutputs.valC.get());
                } else {
                    fetchInputs.pc.set(executeOutputs.valP.get());
                }
                break;
            default:
                fetchInputs.pc.set(executeOutputs.valP.get());
                break;
        }
    }

}

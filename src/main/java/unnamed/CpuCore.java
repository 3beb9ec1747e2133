/*
 * Simulates a five-stage pipelined processor, one stage per hook: onReset fetches and predicts the
 * next PC into decodeInputs, onStart decodes and reads registers into executeInputs, onStop runs
 * the ALU and condition logic into memoryInputs and pcInputs, onHalt accesses data memory into
 * writebackInputs, and executeInstruction writes registers back. Each hook reads only the previous
 * stage's Outputs fields and writes the next stage's Inputs fields; no Outputs field is assigned
 * in this class. Every instruction carries a status field (1 normal, 2 bad address, 3 invalid
 * instruction, 4 halt), so faults are recorded rather than thrown until writeback. Register id 0xF
 * means "no register" throughout.
 */
package unnamed;

public class CpuCore extends CpuBase {
  public CpuCore(String name, MemoryDevice mem) {
    super(name, mem);
  }

  @Override
  protected void step() throws InvalidInstructionException, InvalidAddressException, HaltException, TimingException, ImplementationException {
    // Each cycle is delegated to the base class's stepParallel; this class supplies only the stage
    // hooks it overrides.
    stepParallel();
  }
  @Override
  protected void detectHazards() { }

  protected void fetchProgramCounter() {
    decodeInputs.pc.set(fetchOutputs.pc.get());
  }

  private void updateProgramCounter() throws TimingException {
    // The next PC is chosen by code: code 8 and code 7 with function 0 take the constant valC, and
    // all other valid instructions, including conditional code 7, take valP; for example, code 7
    // function 3 at 0x100 gives 0x105.
    if (decodeInputs.stat.get() == 1) {
      decodeInputs.prPC.set(decodeInputs.iCd.get() == 8
          || (decodeInputs.iCd.get() == 7 && decodeInputs.iFn.get() == 0)
          ? decodeInputs.valC.get() : decodeInputs.valP.get());
    } else {
      // On a fault status prPC stays at the faulting instruction's own address.
      decodeInputs.prPC.set(decodeInputs.pc.get());
    }
  }

  @Override
  protected void onReset() throws TimingException {
    try {
      fetchProgramCounter();
      // The first byte is split into two nibbles: byte 0x61 gives iCd 6 and iFn 1.
      decodeInputs.iCd.set(memory.readRegisters(decodeInputs.pc.get(), 1)[0].value() >>> 4);
      decodeInputs.iFn.set(memory.readRegisters(decodeInputs.pc.get(), 1)[0].value() & 0xFL);
      // Validates the pair: codes 0, 1, 3, 4, 5 and 8 to 11 accept only function 0, codes 2, 6 and
      // 7 accept functions 0 to 6, and any other code gets status 3.
      switch (decodeInputs.iCd.get()) {
        case 0:
        case 1:
        case 3:
        case 4:
        case 5:
        case 8:
        case 9:
        case 10:
        case 11:
          switch (decodeInputs.iFn.get()) {
            case 0x0:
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
            case 0x0:
            case 0x1:
            case 0x2:
            case 0x3:
            case 0x4:
            case 0x5:
            case 0x6:
              decodeInputs.stat.set(1);
              break;
            default:
              decodeInputs.stat.set(3);
              break;
          }
          break;
        case 6:
          switch (decodeInputs.iFn.get()) {
            case 0x0:
            case 0x1:
            case 0x2:
            case 0x3:
            case 0x4:
            case 0x5:
            case 0x6:
              decodeInputs.stat.set(1);
              break;
            default:
              decodeInputs.stat.set(3);
              break;
          }
          break;
        default:
          decodeInputs.stat.set(3);
          break;
      }
      // Operand fields are decoded only for valid instructions; otherwise rA, rB, valC and valP
      // keep their earlier values.
      if (decodeInputs.stat.get() == 1) {
        switch (decodeInputs.iCd.get()) {
          case 0:
            decodeInputs.rA.set(0xFL);
            // Code 0 is valid, but it sets status 4 here; the following switches still run because
            // the status was checked before this change.
            decodeInputs.stat.set(4);
            break;
          case 2:
          case 4:
          case 5:
          case 6:
          case 10:
          case 11:
            // The byte after the opcode holds rA in its high nibble and rB in its low nibble.
            decodeInputs.rA.set(memory.readRegisters(decodeInputs.pc.get() + 1, 1)[0].value() >>> 4);
            break;
          default:
            decodeInputs.rA.set(0xFL);
            break;
        }
        switch (decodeInputs.iCd.get()) {
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
            decodeInputs.rB.set(memory.readRegisters(decodeInputs.pc.get() + 1, 1)[0].value() & 0xFL);
            break;
          default:
            decodeInputs.rB.set(0xFL);
            break;
        }
        switch (decodeInputs.iCd.get()) {
          case 3:
          case 4:
          case 5:
            // For codes 3 to 5 the 4-byte constant follows the register byte; for codes 7 and 8 it
            // follows the opcode directly.
            decodeInputs.valC.set(memory.readWordUnchecked(decodeInputs.pc.get() + 2));
            break;
          case 7:
          case 8:
            decodeInputs.valC.set(memory.readWordUnchecked(decodeInputs.pc.get() + 1));
            break;
          default:
            decodeInputs.valC.set(0x0);
            break;
        }
        // valP is the instruction length added to pc: 1, 2, 6 (opcode, register byte, 4-byte
        // constant) or 5 (opcode, constant); code 3 at 0x20 gives 0x26.
        switch (decodeInputs.iCd.get()) {
          case 0:
          case 1:
          case 9:
            decodeInputs.valP.set(decodeInputs.pc.get() + 1);
            break;
          case 2:
          case 6:
          case 10:
          case 11:
            decodeInputs.valP.set(decodeInputs.pc.get() + 2);
            break;
          case 3:
          case 4:
          case 5:
            decodeInputs.valP.set(decodeInputs.pc.get() + 6);
            break;
          case 7:
          case 8:
            decodeInputs.valP.set(decodeInputs.pc.get() + 5);
            break;
          default:
            // Unreachable after validation, which leaves only codes 0 to 11 here.
            throw new AssertionError();
        }
      }
    } catch (InvalidAddressException ex) {
      // A failed read becomes status 2 instead of propagating; fields already set keep what was
      // written.
      decodeInputs.stat.set(2);
    }
    // Runs after the catch, so a bad address also holds prPC at pc.
    updateProgramCounter();
  }

  private int readRegister(int index) throws MemoryAccessException {
    // Id 0xF reads as 0 without touching the register state.
    return index == 0xF ? 0 : state.readValue(index);
  }

  @Override
  protected void onStart() throws TimingException {
    // These copies happen regardless of status so the fault status and fields travel on to later
    // stages.
    executeInputs.stat.set(decodeOutputs.stat.get());
    executeInputs.icode.set(decodeOutputs.iCd.get());
    executeInputs.ifun.set(decodeOutputs.iFn.get());
    executeInputs.constant.set(decodeOutputs.valC.get());
    executeInputs.nextPC.set(decodeOutputs.valP.get());
    if (decodeOutputs.stat.get() == 1) {
      try {
        // Codes 9 and 11 read register 4 as srcA, and codes 8 to 11 use it as srcB and dstE, so
        // register 4 serves as the stack pointer.
        switch (decodeOutputs.iCd.get()) {
          case 2:
          case 4:
          case 6:
          case 10:
            executeInputs.srcA.set(decodeOutputs.rA.get());
            break;
          case 9:
          case 11:
            executeInputs.srcA.set(0x4);
            break;
          default:
            executeInputs.srcA.set(0xFL);
            break;
        }
        switch (decodeOutputs.iCd.get()) {
          case 4:
          case 5:
          case 6:
            executeInputs.srcB.set(decodeOutputs.rB.get());
            break;
          case 8:
          case 9:
          case 10:
          case 11:
            executeInputs.srcB.set(0x4);
            break;
          default:
            executeInputs.srcB.set(0xFL);
            break;
        }
        switch (decodeOutputs.iCd.get()) {
          case 2:
          case 3:
          case 6:
            executeInputs.dstE.set(decodeOutputs.rB.get());
            break;
          case 8:
          case 9:
          case 10:
          case 11:
            executeInputs.dstE.set(0x4);
            break;
          default:
            executeInputs.dstE.set(0xFL);
            break;
        }
        // Only codes 5 and 11 write a value loaded from memory, into rA.
        switch (decodeOutputs.iCd.get()) {
          case 5:
          case 11:
            executeInputs.dstM.set(decodeOutputs.rA.get());
            break;
          default:
            executeInputs.dstM.set(0xFL);
            break;
        }
        try {
          executeInputs.valA.set(readRegister(executeInputs.srcA.get()));
          executeInputs.valB.set(readRegister(executeInputs.srcB.get()));
        } catch (MemoryAccessException cause) {
          // A failed register read becomes status 3 through the catch below.
          throw new InvalidInstructionException(this, cause);
        }
      } catch (InvalidInstructionException ex) {
        executeInputs.stat.set(3);
      }
    }
    // Clearing all ids on a fault guarantees writeback changes no register; valA and valB are left
    // as they are.
    if (executeInputs.stat.get() != 1) {
      executeInputs.srcA.set(0xFL);
      executeInputs.srcB.set(0xFL);
      executeInputs.dstE.set(0xFL);
      executeInputs.dstM.set(0xFL);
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
    // The ALU computes valE as xValue op yValue, where xValue is usually valB and yValue is valA,
    // valC or a stack step.
    if (executeOutputs.stat.get() == 1) {
      int yValue;
      int xValue;
      int aluFunction;
      boolean setConditionCodes;
      switch (executeOutputs.iCd.get()) {
        case 2:
        case 6:
          yValue = (executeOutputs.valA.get());
          break;
        case 3:
        case 4:
        case 5:
          yValue = (executeOutputs.valC.get());
          break;
        case 8:
        case 10:
          // Codes 8 and 10 move register 4 down one 4-byte word and codes 9 and 11 move it up:
          // valB 0x100 gives valE 0xFC or 0x104.
          yValue = -4;
          break;
        case 9:
        case 11:
          yValue = 4;
          break;
        default:
          yValue = 0;
          break;
      }
      switch (executeOutputs.iCd.get()) {
        case 2:
        case 3:
          xValue = 0;
          break;
        case 4:
        case 5:
        case 6:
        case 8:
        case 9:
        case 10:
        case 11:
          xValue = (executeOutputs.valB.get());
          break;
        default:
          xValue = 0;
          break;
      }
      // Only code 6 picks the ALU function from iFn and updates condition codes; all other codes
      // add.
      switch (executeOutputs.iCd.get()) {
        case 2:
        case 3:
        case 4:
        case 5:
        case 8:
        case 9:
        case 10:
        case 11:
          aluFunction = 0x0;
          setConditionCodes = false;
          break;
        case 6:
          aluFunction = (executeOutputs.iFn.get());
          setConditionCodes = true;
          break;
        default:
          aluFunction = 0;
          setConditionCodes = false;
          break;
      }
      boolean vFlag;
      switch (aluFunction) {
        case 0x0:
          memoryInputs.valE.set(xValue + yValue);
          // Overflow on add means both operands share a sign the result lacks: 0x7FFFFFFF + 1
          // wraps negative and sets it.
          vFlag = (xValue < 0) == (yValue < 0) && (memoryInputs.valE.get() < 0) != (xValue < 0);
          break;
        case 0x1:
          memoryInputs.valE.set(xValue - yValue);
          // Subtract computes valB - valA for code 6; overflow needs differing operand signs and a
          // result sign unlike xValue, as in Integer.MIN_VALUE - 1.
          vFlag = (xValue < 0) != (yValue < 0) && (memoryInputs.valE.get() < 0) != (xValue < 0);
          break;
        case 0x2:
          memoryInputs.valE.set(xValue & yValue);
          vFlag = false;
          break;
        case 0x3:
          memoryInputs.valE.set(xValue ^ yValue);
          vFlag = false;
          break;
        case 0x4:
          int product = xValue * yValue;
          memoryInputs.valE.set(product);
          // Dividing back detects lost bits: 0x10000 * 0x10000 wraps to 0, and 0 / 0x10000 is not
          // 0x10000, so the flag is set.
          vFlag = xValue != 0 && product / xValue != yValue;
          break;
        case 0x5:
          // A zero divisor would make Java throw ArithmeticException; instead valE keeps xValue
          // and the overflow flag is set.
          if (yValue != 0) {
            memoryInputs.valE.set(xValue / yValue);
            vFlag = false;
          } else {
            memoryInputs.valE.set(xValue);
            vFlag = true;
          }
          break;
        case 0x6:
          if (yValue != 0) {
            memoryInputs.valE.set(xValue % yValue);
            vFlag = false;
          } else {
            memoryInputs.valE.set(xValue);
            vFlag = true;
          }
          break;
        default:
          vFlag = false;
          break;
      }
      // condition code bits: 0x100 zero, 0x010 sign, 0x001 overflow
      if (setConditionCodes) {
        // valE 0 gives 0x100; valE -2 gives 0x010, plus 0x001 if the overflow flag is set.
        pcInputs.cc.set(0x0 |
              ((memoryInputs.valE.get() == 0) ? 0x100 : 0x000) |
              ((memoryInputs.valE.get() < 0) ?  0x010 : 0x000) |
              (vFlag ? 0x001 : 0x000));
      } else {
        // Codes other than 6 pass the current flags forward unchanged.
        pcInputs.cc.set(pcOutputs.cc.get());
      }
      boolean cFlag;
      switch (executeOutputs.iCd.get()) {
        case 2:
        case 7:
          // Flags come from pcOutputs, not from pcInputs written just above.
          boolean zFlag = ((pcOutputs.cc.get() & 0x100) != 0);
          boolean sVFlag = ((pcOutputs.cc.get() & 0x010) != 0);
          boolean cVFlag = ((pcOutputs.cc.get() & 0x001) != 0);
          switch (executeOutputs.iFn.get()) {
            case 0:
              cFlag = true;
              break;
            case 1:
              // Java binds ^ tighter than |, so this is Z or (S xor V); after 3 - 5 the result -2
              // sets S with V clear, making functions 1 and 2 true.
              cFlag = zFlag | sVFlag ^ cVFlag;
              break;
            case 2:
              cFlag = sVFlag ^ cVFlag;
              break;
            case 3:
              cFlag = zFlag;
              break;
            case 4:
              cFlag = !zFlag;
              break;
            case 5:
              cFlag = !(sVFlag ^ cVFlag);
              break;
            case 6:
              cFlag = !(sVFlag ^ cVFlag) & !zFlag;
              break;
            default:
              throw new AssertionError();
          }
          break;
        default:
          // Non-conditional codes get cnd 1 so their dstE write goes through in writeback.
          cFlag = true;
          break;
      }
      memoryInputs.cnd.set(cFlag ? 1L : 0L);
    } else {
      // A faulted instruction gets cnd 0.
      memoryInputs.cnd.set(0L);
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
          case 4:
          case 10:
            // Code 4 stores valA at the computed address; code 10 stores it at the decremented
            // stack pointer.
            memory.writeWord(memoryOutputs.valE.get(), memoryOutputs.valA.get());
            break;
          case 8:
            // Code 8 stores valP, the address after the instruction, at the new stack top.
            memory.writeWord(memoryOutputs.valE.get(), memoryOutputs.valP.get());
            break;
          default:
            break;
        }
        switch (memoryOutputs.iCd.get()) {
          case 5:
            writebackInputs.valM.set(memory.readWord(memoryOutputs.valE.get()));
            break;
          case 9:
          case 11:
            // Codes 9 and 11 read at valA, which holds register 4 before the +4 step, so they read
            // the old top.
            writebackInputs.valM.set(memory.readWord(memoryOutputs.valA.get()));
            break;
          default:
            break;
        }
        // Set only after both accesses succeed, so a failure leaves status 2.
        writebackInputs.stat.set(memoryOutputs.stat.get());
      } catch (InvalidAddressException ex) {
        // A write that completed before a failing read is not undone.
        writebackInputs.stat.set(2);
      }
    } else {
      writebackInputs.stat.set(memoryOutputs.stat.get());
    }
  }

  @Override
  protected void executeInstruction() throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException {
    if (writebackOutputs.stat.get() == 1) {
      try {
        try {
          if ((writebackOutputs.dstE.get()) != 0xF) {
            // cnd gates only the dstE write, so code 2 with a false condition moves nothing.
            if ((writebackOutputs.cnd.get()) == 1) {
              state.writeValue(writebackOutputs.dstE.get(), writebackOutputs.valE.get());
            }
          }
          // The dstM write comes second and wins on a shared register: code 11 with rA 4 sets dstE
          // and dstM to 4, leaving valM rather than the incremented pointer.
          if ((writebackOutputs.dstM.get()) != 0xF) {
            state.writeValue(writebackOutputs.dstM.get(), writebackOutputs.valM.get());
          }
          fetchInputs.stat.set(writebackOutputs.stat.get());
        } catch (MemoryAccessException cause) {
          throw new InvalidInstructionException(this, cause);
        }
      } catch (InvalidInstructionException ex) {
        // A failed register write reports status 3.
        fetchInputs.stat.set(3);
      }
    } else {
      fetchInputs.stat.set(writebackOutputs.stat.get());
    }
    // status 2: bad address, 3: invalid instruction, 4: halt
    if (fetchInputs.stat.get() == 2) {
      // Status 1 falls through all three checks and the method returns normally.
      throw new InvalidAddressException();
    }
    if (fetchInputs.stat.get() == 3) {
      throw new InvalidInstructionException(this);
    }
    if (fetchInputs.stat.get() == 4) {
      throw new HaltException(this);
    }
  }
}

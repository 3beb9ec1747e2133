/*
 * Models a pipelined processor whose stages pass values through paired input and output latches
 * inherited from CpuBase. onReset fetches and decodes the instruction at the selected program
 * counter and predicts the next one. onStart turns decode outputs into register numbers and reads
 * their values. onStop runs the ALU, updates condition codes and evaluates branch conditions.
 * onHalt performs memory stores and loads, and executeInstruction writes results to registers and
 * raises an exception for any abnormal status. detectHazards marks stalls and bubbles when a
 * source register has a pending write or when a conditional jump or return is still unresolved.
 */
package unnamed;

/**
 * Status values passed between stages are 1 for normal, 2 for a bad address, 3 for an invalid
 * instruction and 4 for halt, as the checks in executeInstruction show. Register number 15 (0xF)
 * means no register.
 */
public class CpuCore2 extends CpuBase {

  public CpuCore2(String name, MemoryDevice memory) {
    super(name, memory);
  }

  /**
   * Hands all per-step work to the inherited stepParallel routine.
   */
  @Override
  protected void step() throws InvalidInstructionException, InvalidAddressException, HaltException, TimingException, ImplementationException {

    stepParallel();

  }

  /**
   * Reports whether a source register is the destination of an instruction still in the execute,
   * memory or write-back latches, so its value in the register state would be stale.
   */
  private boolean matchesPending(int reg) {

    // Register 15 is excluded because every stage uses 0xF to mean no register, so matching it
    // would stall every instruction that lacks an operand.
    return reg != 15 && (
      executeOutputs.dstE.get() == reg || executeOutputs.dstM.get() == reg ||
      memoryOutputs.dstE.get() == reg || memoryOutputs.dstM.get() == reg ||
      writebackOutputs.dstE.get() == reg || writebackOutputs.dstM.get() == reg
    );

  }

  /**
   * The checks run in priority order, so an operand hazard hides any jump or return hazard in the
   * same step. Each jump or return check covers several stages, which keeps fetch stalled until
   * the target is known.
   */
  @Override
  protected void detectHazards() throws TimingException {

    // Check for operand hazards
    if (matchesPending(executeInputs.srcA.get()) || matchesPending(executeInputs.srcB.get())) {
      // Stall fetch and decode, insert a bubble into execute
      fetchOutputs.stall = true;
      decodeOutputs.stall = true;
      // The stalled decode instruction is retried and the bubble fills execute. For example, an
      // add writing register 3 followed by a read of register 3 waits until the add has left
      // write-back.
      executeOutputs.bubble = true;
    } else if ((decodeOutputs.iCd.get() == 7 && decodeOutputs.iFn.get() != 0) ||
        (executeOutputs.iCd.get() == 7 && executeOutputs.iFn.get() != 0)) {
      // Stall and flush until the conditional jump is resolved
      fetchOutputs.stall = true;
      // Conditional jumps are resolved only when they reach the memory latch, where
      // fetchProgramCounter reads the condition. Bubbling decode keeps wrongly predicted
      // instructions from entering the pipeline until then.
      decodeOutputs.bubble = true;
    } else if (decodeOutputs.iCd.get() == 9 || executeOutputs.iCd.get() == 9 || memoryOutputs.iCd.get() == 9) {
      // Stall and flush until the loaded return address reaches write-back
      fetchOutputs.stall = true;
      // A return gets its target only after the memory load, and fetchProgramCounter reads that
      // target from the write-back latch.
      decodeOutputs.bubble = true;
    }

  }

  /**
   * Chooses the address to decode next, replacing the prediction once a conditional jump or return
   * has produced the real target.
   */
  protected void fetchProgramCounter() {

    // A jump resolved in memory takes precedence over a return in write-back. For a jump with valC
    // 0x200 and valP 0x105, cnd 1 selects 0x200 and cnd 0 selects 0x105.
    if (memoryOutputs.iCd.get() == 7 && memoryOutputs.iFn.get() != 0 && memoryOutputs.cnd.get() == 1) {
      // Conditional jump taken: target from the constant
      decodeInputs.pc.set(memoryOutputs.valC.get());
    } else if (memoryOutputs.iCd.get() == 7 && memoryOutputs.iFn.get() != 0 && memoryOutputs.cnd.get() == 0) {
      // Conditional jump not taken: fall-through address
      decodeInputs.pc.set(memoryOutputs.valP.get());
    } else if (writebackOutputs.iCd.get() == 9) {
      // Return address loaded from memory
      decodeInputs.pc.set(writebackOutputs.valM.get());
    } else {
      // Predicted program counter
      decodeInputs.pc.set(fetchOutputs.pc.get());
    }

  }

  /**
   * Computes prPC, the guess for the following instruction, from the decode just done. A failed
   * decode repeats the same address.
   */
  private void updateProgramCounter() throws TimingException {

    // Check for decoding errors
    if (decodeInputs.stat.get() == 1) {
      // Decoded successfully, check opcode
      switch (decodeInputs.iCd.get()) {
          case 7:
          // Codes 7 and 8 are predicted to go to their constant, so conditional jumps are guessed
          // as taken. fetchProgramCounter corrects a not-taken jump with valP.
          case 8: {
            // Predict the constant as the target
            decodeInputs.prPC.set(decodeInputs.valC.get());
            break;
          }
          default: {
            // Predict the fall-through address
            decodeInputs.prPC.set(decodeInputs.valP.get());
            break;
          }
      }
    } else {
      // Keep the current address after a failed decode
      decodeInputs.prPC.set(decodeInputs.pc.get());
    }

  }

  /**
   * Decodes the instruction at the chosen program counter into decodeInputs. It sets stat,
   * register fields, the constant and the fall-through address valP.
   */
  @Override
  protected void onReset() throws TimingException {

    // Any InvalidAddressException from the byte or word reads is caught below and turned into
    // status 2, and the next-address prediction still runs afterwards.
    try {
      // Read and decode instruction
      fetchProgramCounter();
      // The first byte holds the code in its high nibble and the function in its low nibble. For
      // example, byte 0x63 gives iCd 6 and iFn 3.
      decodeInputs.iCd.set(memory.readRegisters(decodeInputs.pc.get(), 1)[0].value() >>> 4);
      decodeInputs.iFn.set(memory.readRegisters(decodeInputs.pc.get(), 1)[0].value() & 0x0F);

      // Validate op codes
      switch (decodeInputs.iCd.get()) {
        // These codes accept only function 0. Any other function value marks the instruction
        // invalid with status 3.
        case 0:
        case 1:
        case 3:
        case 4:
        case 5:
        case 8:
        case 9:
        case 10:
        case 11: {
          switch (decodeInputs.iFn.get()) {
            case 0: {
              decodeInputs.stat.set(1L);
              break;
            }
            default: {
              decodeInputs.stat.set(3L);
              break;
            }
          }
          break;
        }
        // Codes 2 and 7 accept functions 0 through 6, which match the seven conditions evaluated
        // in onStop.
        case 2:
        case 7: {
          switch (decodeInputs.iFn.get()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
              decodeInputs.stat.set(1L);
              break;
            }
            default: {
              decodeInputs.stat.set(3L);
              break;
            }
          }
          break;
        }
        // Code 6 accepts functions 0 through 6, which select the ALU operations in onStop.
        case 6: {
          switch (decodeInputs.iFn.get()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
              decodeInputs.stat.set(1L);
              break;
            }
            default: {
              decodeInputs.stat.set(3L);
              break;
            }
          }
          break;
        }
        // Codes 12 through 15 are invalid.
        default: {
          decodeInputs.stat.set(3L);
          break;
        }
      }

      // Read operands if instruction decoded successfully
      if (decodeInputs.stat.get() == 1) {
        // Register A
        switch (decodeInputs.iCd.get()) {
          // The default case is listed first, but Java matches the labeled cases before falling
          // back to it.
          default: {
            decodeInputs.rA.set(0xFL);
            break;
          }
          // Code 0 decodes normally but sets status 4, so it travels down the pipeline and raises
          // HaltException at write-back.
          case 0: {
            decodeInputs.rA.set(0xFL);
            decodeInputs.stat.set(4L);
            break;
          }
          case 2:
          case 4:
          case 5:
          case 6:
          case 10:
          case 11: {
            // The register byte follows the opcode byte. Its high nibble is rA and its low nibble
            // is rB.
            decodeInputs.rA.set(memory.readRegisters(decodeInputs.pc.get() + 1, 1)[0].value() >>> 4);
            break;
          }
        }
        // Register B
        switch (decodeInputs.iCd.get()) {
          default: {
            decodeInputs.rB.set(0xFL);
            break;
          }
          case 2:
          case 3:
          case 4:
          case 5:
          case 6: {
            decodeInputs.rB.set(memory.readRegisters(decodeInputs.pc.get() + 1, 1)[0].value() & 0x0F);
            break;
          }
        }
        // Read 32-bit constant operand
        switch (decodeInputs.iCd.get()) {
          // Codes 3 to 5 have a register byte, so the constant starts at pc+2. Codes 7 and 8 have
          // none, so it starts at pc+1.
          case 3:
          case 4:
          case 5: {
            decodeInputs.valC.set(memory.readWordUnchecked(decodeInputs.pc.get() + 2));
            break;
          }
          case 7:
          case 8: {
           decodeInputs.valC.set(memory.readWordUnchecked(decodeInputs.pc.get() + 1));
           break;
          }
          default: {
            decodeInputs.valC.set(0L);
            break;
          }
        }
        // Fall-through address, calculated from instruction size
        switch (decodeInputs.iCd.get()) {
          // The size matches the bytes read above. For example, code 3 at pc 0x100 reads the
          // register byte at 0x101 and the constant at 0x102 to 0x105, giving valP 0x106.
          case 0:
          case 1:
          case 9: {
            // Single byte instruction
            decodeInputs.valP.set(decodeInputs.pc.get() + 1);
            break;
          }
          case 2:
          case 6:
          case 10:
          case 11: {
            // 16-bit instruction
            decodeInputs.valP.set(decodeInputs.pc.get() + 2);
            break;
          }
          case 3:
          case 4:
          case 5: {
            // 48-bit instruction
            decodeInputs.valP.set(decodeInputs.pc.get() + 6);
            break;
          }
          case 7:
          case 8: {
            // 40-bit instruction
            decodeInputs.valP.set(decodeInputs.pc.get() + 5);
            break;
          }
          default: {
            // Unreachable, because status 1 is set only for codes 0 to 11 and every one of them
            // has a case above.
            throw new AssertionError();
          }
        }
      }
    } catch (InvalidAddressException invalid) {
      // Signal invalid instruction address
      decodeInputs.stat.set(2L);
    }

    // Predict the next program counter
    updateProgramCounter();

  }

  /**
   * Moves the decoded instruction into the execute latch, mapping each code to source and
   * destination registers and reading the source values from the register state.
   */
  @Override
  protected void onStart() throws TimingException {

    // These fields are copied even for abnormal statuses so that later stages still see the status
    // and code.
    executeInputs.stat.set(decodeOutputs.stat.get());
    executeInputs.icode.set(decodeOutputs.iCd.get());
    executeInputs.ifun.set(decodeOutputs.iFn.get());
    executeInputs.constant.set(decodeOutputs.valC.get());
    executeInputs.nextPC.set(decodeOutputs.valP.get());

    if (decodeOutputs.stat.get() == 1) {
      // Determine operands
      try {
        // Source register A
        switch (decodeOutputs.iCd.get()) {
          // These codes use rA as the first operand.
          case 2:
          case 4:
          case 6:
          case 10: {
            executeInputs.srcA.set(decodeOutputs.rA.get());
            break;
          }
          // Codes 9 and 11 read register 4, the stack pointer, as the address that the memory
          // stage loads from.
          case 11:
          case 9: {
            executeInputs.srcA.set(0x4L);
            break;
          }
          default: {
            executeInputs.srcA.set(0xFL);
            break;
          }
        }
        // Source register B
        switch (decodeOutputs.iCd.get()) {
          // Codes 8 to 11 read register 4 as the second operand so the ALU can adjust it by 4.
          case 4:
          case 5:
          case 6: {
            executeInputs.srcB.set(decodeOutputs.rB.get());
            break;
          }
          case 8:
          case 9:
          case 10:
          case 11: {
            executeInputs.srcB.set(0x4L);
            break;
          }
          default: {
            executeInputs.srcB.set(0xFL);
            break;
          }
        }
        // Destination of the ALU result
        switch (decodeOutputs.iCd.get()) {
          // Codes 8 to 11 write the adjusted stack pointer back to register 4.
          case 2:
          case 3:
          case 6: {
            executeInputs.dstE.set(decodeOutputs.rB.get());
            break;
          }
          case 8:
          case 9:
          case 10:
          case 11: {
            executeInputs.dstE.set(0x4L);
            break;
          }
          default: {
            executeInputs.dstE.set(0xFL);
            break;
          }
        }
        // Destination of the loaded value
        switch (decodeOutputs.iCd.get()) {
          // Codes 5 and 11 load a memory value into rA.
          case 5:
          case 11: {
            executeInputs.dstM.set(decodeOutputs.rA.get());
            break;
          }
          default: {
            executeInputs.dstM.set(0xFL);
            break;
          }
        }
        // Read source register A value
        try {
          // An unused source yields 0, which keeps the ALU inputs defined.
          if (executeInputs.srcA.get() != 0xF) {
            executeInputs.valA.set(state.readValue(executeInputs.srcA.get()));
          } else {
            executeInputs.valA.set(0L);
          }
          // Read source register B value
          if (executeInputs.srcB.get() != 0xF) {
            executeInputs.valB.set(state.readValue(executeInputs.srcB.get()));
          } else {
            executeInputs.valB.set(0L);
          }
        } catch (MemoryAccessException accessError) {
          // A register read failure is reported as an invalid instruction, so status 3 is set
          // below rather than the exception escaping.
          throw new InvalidInstructionException(this, accessError);
        }
      } catch (InvalidInstructionException invalidError) {
        // Signal invalid instruction
        executeInputs.stat.set(3L);
      }
    }

    // Clear register references when the status is not normal
    if (executeInputs.stat.get() != 1) {
      // Cleared registers keep matchesPending from stalling on instructions that will not write
      // anything.
      executeInputs.srcA.set(0xFL);
      executeInputs.srcB.set(0xFL);
      executeInputs.dstE.set(0xFL);
      executeInputs.dstM.set(0xFL);
    }

  }

  /**
   * Performs the ALU step for the instruction in the execute latch, producing valE, condition
   * codes and the cnd flag for the memory latch.
   */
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
      // Determine operands
      int aluA;
      // Source A
      switch (executeOutputs.iCd.get()) {
        // Codes 2 and 6 use the register value. Codes 3 to 5 use the constant, either alone or
        // added to a base register as an address.
        case 2:
        case 6: {
          aluA = executeOutputs.valA.get();
          break;
        }
        case 3:
        case 4:
        case 5: {
          aluA = executeOutputs.valC.get();
          break;
        }
        // Adding -4 to the stack pointer in valB gives the new top. For example, 0x1000 becomes
        // 0x0FFC, where the memory stage stores.
        case 8:
        case 10: {
          // Push or call: decrement stack pointer
          aluA = -0x4;
          break;
        }
        case 9:
        case 11: {
          // Pop or return: increment stack pointer
          aluA = 0x4;
          break;
        }
        default: {
          aluA = 0;
          break;
        }
      }
      // Source B
      int aluB;
      // Codes 2 and 3 get 0 here, so valE is just aluA and the value is moved unchanged.
      switch (executeOutputs.iCd.get()) {
        case 4:
        case 5:
        case 6:
        case 8:
        case 9:
        case 10:
        case 11: {
          aluB = executeOutputs.valB.get();
          break;
        }
        default: {
          aluB = 0;
          break;
        }
      }
      // ALU operation
      int operation;
      int setConditionCodes;
      // Only code 6 picks its operation from the function field and updates condition codes. Every
      // other code adds.
      switch (executeOutputs.iCd.get()) {
        case 2:
        case 3:
        case 4:
        case 5:
        case 8:
        case 9:
        case 10:
        case 11: {
          // Fixed addition
          operation = 0;
          setConditionCodes = 0;
          break;
        }
        case 6: {
          // Computed ALU function
          operation = executeOutputs.iFn.get();
          setConditionCodes = 1;
          break;
        }
        default: {
          operation = 0;
          setConditionCodes = 0;
        }
      }
      // ALU result and overflow
      int aluOverflow;
      switch (operation) {
        // For addition, 0x7FFFFFFF + 1 wraps to a negative value. Both inputs were non-negative
        // and the sum is negative, so aluOverflow becomes 1.
        case 0: {
          // Signed addition
          memoryInputs.valE.set(aluA + aluB);
          // Overflow when both operands share a sign that the sum lacks
          aluOverflow = (aluA < 0) == (aluB < 0) && (memoryInputs.valE.get() < 0) != (aluA < 0) ? 1 : 0;
          break;
        }
        // Subtraction computes B minus A. For example, with B = 5 and A = 7 the result is -2.
        case 1: {
          // Signed subtraction of A from B
          memoryInputs.valE.set(aluB - aluA);
          // Overflow when the operands differ in sign and the result's sign differs from B
          aluOverflow = (aluB < 0) != (aluA < 0) && (memoryInputs.valE.get() < 0) != (aluB < 0) ? 1 : 0;
          break;
        }
        case 2: {
          // Bitwise logic operations
          memoryInputs.valE.set(aluA & aluB);
          aluOverflow = 0;
          break;
        }
        case 3: {
          // Bitwise logic operations
          memoryInputs.valE.set(aluA ^ aluB);
          aluOverflow = 0;
          break;
        }
        case 4: {
          // Signed multiplication
          final int product = aluB * aluA;
          memoryInputs.valE.set(product);
          // Overflow is detected by dividing back. For example, 0x10000 * 0x10000 wraps to 0, and
          // 0 / 0x10000 is not 0x10000, so the flag is set.
          aluOverflow = aluB != 0 && ((product) / aluB != aluA) ? 1 : 0;
          break;
        }
        case 5: {
          // Signed division of B by A
          memoryInputs.valE.set(aluA == 0 ? aluB : aluB / aluA);
          // Division by zero does not throw. It returns B unchanged and raises the overflow flag.
          aluOverflow = aluA == 0 ? 1: 0;
          break;
        }
        case 6: {
          // Signed modulus of B by A
          memoryInputs.valE.set(aluA == 0 ? aluB : aluB % aluA);
          aluOverflow = aluA == 0 ? 1: 0;
          break;
        }
        default: {
          aluOverflow = 0;
          break;
        }
      }
      // Set ALU flags
      if (setConditionCodes != 0) {
        // The zero flag is 0x100, the sign flag is 0x010 and the overflow flag is 0x001. A result
        // of 0 gives 0x100, and a result of -2 gives 0x010.
        pcInputs.cc.set(
              (memoryInputs.valE.get() == 0 ? 0x100 : 0)
            | (memoryInputs.valE.get() < 0 ? 0x010 : 0)
            | (aluOverflow != 0 ? 0x001 : 0)
        );
      } else {
        // Keep the previous flags
        pcInputs.cc.set(pcOutputs.cc.get());
      }
      // Branch condition; other instructions always proceed
      int cond;
      switch (executeOutputs.iCd.get()) {
        case 2:
        case 7: {
          // Conditional move or jump
          // Zero, sign and overflow flags
          final boolean zrf = (pcOutputs.cc.get() & 0x100) != 0;
          final boolean srf = (pcOutputs.cc.get() & 0x010) != 0;
          final boolean vrf = (pcOutputs.cc.get() & 0x001) != 0;
          // Condition selected by the function code
          switch (executeOutputs.iFn.get()) {
            case 0: {
              // Always
              cond = 1;
              break;
            }
            case 1: {
              // Less or equal
              cond = (srf ^ vrf) | zrf ? 1 : 0;
              break;
            }
            case 2: {
              // Less
              cond = srf ^ vrf ? 1 : 0;
              break;
            }
            case 3: {
              // Equal
              cond = zrf ? 1 : 0;
              break;
            }
            case 4: {
              // Not equal
              cond = !zrf ? 1 : 0;
              break;
            }
            case 5: {
              // Greater or equal
              cond = !(srf ^ vrf) ? 1 : 0;
              break;
            }
            case 6: {
              // Greater
              cond = !(srf ^ vrf) & !zrf ? 1 : 0;
              break;
            }
            default: {
              throw new AssertionError();
            }
          }
          break;
        }
        default: {
          // Unconditional instructions always get cnd 1, so executeInstruction's check passes for
          // them.
          cond = 0x1;
          break;
        }
      }
      // Record whether the condition holds
      memoryInputs.cnd.set(cond != 0 ? 0x1L : 0x0L);
    } else {
      // A cnd of 0 on an abnormal status blocks the dstE write-back, and fetchProgramCounter reads
      // it as a not-taken jump.
      memoryInputs.cnd.set(0L);
    }

  }

  /**
   * Performs the memory stage: stores first, then loads, catching address errors as status 2.
   */
  @Override
  protected void onHalt() {

    // valA is not forwarded. Only this stage uses it, as store data or a load address.
    writebackInputs.iCd.set(memoryOutputs.iCd.get());
    writebackInputs.iFn.set(memoryOutputs.iFn.get());
    writebackInputs.cnd.set(memoryOutputs.cnd.get());
    writebackInputs.valE.set(memoryOutputs.valE.get());
    writebackInputs.dstE.set(memoryOutputs.dstE.get());
    writebackInputs.dstM.set(memoryOutputs.dstM.get());
    writebackInputs.valP.set(memoryOutputs.valP.get());

    if (memoryOutputs.stat.get() == 1) {
      // Accessed memory
      try {
        // Code 8 stores valP as the return address at the decremented stack pointer, and the later
        // return loads it back.
        switch (memoryOutputs.iCd.get()) {
          case 4:
          case 10: {
            // Store value A at the computed address
            memory.writeWord(memoryOutputs.valE.get(), memoryOutputs.valA.get());
            break;
          }
          case 8: {
            // Store the return address
            memory.writeWord(memoryOutputs.valE.get(), memoryOutputs.valP.get());
            break;
          }
        }
        // Codes 9 and 11 load from the old stack pointer in valA, while valE holds the stack
        // pointer plus 4 for write-back.
        switch (memoryOutputs.iCd.get()) {
          case 5: {
            // Load from the computed address
            writebackInputs.valM.set(memory.readWord(memoryOutputs.valE.get()));
            break;
          }
          case 9:
          case 11: {
            // Load from the address in value A
            writebackInputs.valM.set(memory.readWord(memoryOutputs.valA.get()));
            break;
          }
        }
        writebackInputs.stat.set(memoryOutputs.stat.get());
      } catch (InvalidAddressException invalid) {
        writebackInputs.stat.set(2L);
      }
    } else {
      writebackInputs.stat.set(memoryOutputs.stat.get());
    }

  }

  /**
   * Writes results into the register state, then turns any abnormal status into the matching
   * exception.
   */
  @Override
  protected void executeInstruction() throws HaltException, InvalidInstructionException,
      InvalidAddressException, TimingException {

    if (writebackOutputs.stat.get() == 1) {
      // Write back values in order
      try {
        try {
          // Requiring cnd keeps a conditional move whose condition failed from writing. Every
          // other instruction has cnd 1.
          if (writebackOutputs.dstE.get() != 0xF && writebackOutputs.cnd.get() == 1) {
            // Write back the ALU result
            state.writeValue(writebackOutputs.dstE.get(), writebackOutputs.valE.get());
          }
          // The loaded value is written second, so when dstE and dstM are the same register, for
          // example code 11 with rA 4, the loaded value is the one that remains.
          if (writebackOutputs.dstM.get() != 0xF) {
            // Write back the loaded value
            state.writeValue(writebackOutputs.dstM.get(), writebackOutputs.valM.get());
          }
          fetchInputs.stat.set(writebackOutputs.stat.get());
        } catch (MemoryAccessException accessError) {
          throw new InvalidInstructionException(this, accessError);
        }
      } catch (InvalidInstructionException invalidError) {
        // Signal invalid instruction
        fetchInputs.stat.set(3L);
      }
    } else {
      fetchInputs.stat.set(writebackOutputs.stat.get());
    }

    // Status 2 comes from a failed fetch or memory access.
    if (fetchInputs.stat.get() == 2) {
      // Signal bad instruction address
      throw new InvalidAddressException();
    }

    if (fetchInputs.stat.get() == 3) {
      // Signal bad instruction
      throw new InvalidInstructionException(this);
    }

    // Status 4 comes only from decoding code 0.
    if (fetchInputs.stat.get() == 4) {
      // Signal halt
      throw new HaltException(this);
    }

  }

}

package unnamed;

public class CpuCore2 extends CpuBase {

  public CpuCore2(String name, MemoryDevice memory) {
    super(name, memory);
  }

  @Override
  protected void step() throws InvalidInstructionException, InvalidAddressException, HaltException, TimingException, ImplementationException {

    stepParallel();

  }

  private boolean matchesPending(int reg) {

    return reg != 15 && (
      executePipeControl.dstE.get() == reg || executePipeControl.dstM.get() == reg ||
      writebackPipeOutputs.dstE.get() == reg || writebackPipeOutputs.dstM.get() == reg ||
      writebackPipeInputs.dstE.get() == reg || writebackPipeInputs.dstM.get() == reg
    );

  }

  @Override
  protected void detectHazards() throws TimingException {

    // Check for operand hazards
    if (matchesPending(executePipeInputs.srcA.get()) || matchesPending(executePipeInputs.srcB.get())) {
      // Stall fetch and decode, insert a bubble into execute
      fetchPipeControl.stall = true;
      decodePipeControl.stall = true;
      executePipeControl.bubble = true;
    } else if ((decodePipeControl.iCd.get() == 7 && decodePipeControl.iFn.get() != 0) ||
        (executePipeControl.iCd.get() == 7 && executePipeControl.iFn.get() != 0)) {
      // Stall and flush until the conditional jump is resolved
      fetchPipeControl.stall = true;
      decodePipeControl.bubble = true;
    } else if (decodePipeControl.iCd.get() == 9 || executePipeControl.iCd.get() == 9 || writebackPipeOutputs.iCd.get() == 9) {
      // Stall and flush until the loaded return address reaches write-back
      fetchPipeControl.stall = true;
      decodePipeControl.bubble = true;
    }

  }

  protected void fetchProgramCounter() {

    if (writebackPipeOutputs.iCd.get() == 7 && writebackPipeOutputs.iFn.get() != 0 && writebackPipeOutputs.cnd.get() == 1) {
      // Conditional jump taken: target from the constant
      fetchPipeOutputs.pc.set(writebackPipeOutputs.valC.get());
    } else if (writebackPipeOutputs.iCd.get() == 7 && writebackPipeOutputs.iFn.get() != 0 && writebackPipeOutputs.cnd.get() == 0) {
      // Conditional jump not taken: fall-through address
      fetchPipeOutputs.pc.set(writebackPipeOutputs.valP.get());
    } else if (writebackPipeInputs.iCd.get() == 9) {
      // Return address loaded from memory
      fetchPipeOutputs.pc.set(writebackPipeInputs.valM.get());
    } else {
      // Predicted program counter
      fetchPipeOutputs.pc.set(fetchPipeControl.pc.get());
    }

  }

  private void updateProgramCounter() throws TimingException {

    // Check for decoding errors
    if (fetchPipeOutputs.stat.get() == 1) {
      // Decoded successfully, check opcode
      switch (fetchPipeOutputs.iCd.get()) {
          case 7:
          case 8: {
            // Predict the constant as the target
            fetchPipeOutputs.prPC.set(fetchPipeOutputs.valC.get());
            break;
          }
          default: {
            // Predict the fall-through address
            fetchPipeOutputs.prPC.set(fetchPipeOutputs.valP.get());
            break;
          }
      }
    } else {
      // Keep the current address after a failed decode
      fetchPipeOutputs.prPC.set(fetchPipeOutputs.pc.get());
    }

  }

  @Override
  protected void onReset() throws TimingException {

    try {
      // Read and decode instruction
      fetchProgramCounter();
      fetchPipeOutputs.iCd.set(pipeline.readRegisters(fetchPipeOutputs.pc.get(), 1)[0].value() >>> 4);
      fetchPipeOutputs.iFn.set(pipeline.readRegisters(fetchPipeOutputs.pc.get(), 1)[0].value() & 0x0F);

      // Validate op codes
      switch (fetchPipeOutputs.iCd.get()) {
        case 0:
        case 1:
        case 3:
        case 4:
        case 5:
        case 8:
        case 9:
        case 10:
        case 11: {
          switch (fetchPipeOutputs.iFn.get()) {
            case 0: {
              fetchPipeOutputs.stat.set(1L);
              break;
            }
            default: {
              fetchPipeOutputs.stat.set(3L);
              break;
            }
          }
          break;
        }
        case 2:
        case 7: {
          switch (fetchPipeOutputs.iFn.get()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
              fetchPipeOutputs.stat.set(1L);
              break;
            }
            default: {
              fetchPipeOutputs.stat.set(3L);
              break;
            }
          }
          break;
        }
        case 6: {
          switch (fetchPipeOutputs.iFn.get()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
              fetchPipeOutputs.stat.set(1L);
              break;
            }
            default: {
              fetchPipeOutputs.stat.set(3L);
              break;
            }
          }
          break;
        }
        default: {
          fetchPipeOutputs.stat.set(3L);
          break;
        }
      }

      // Read operands if instruction decoded successfully
      if (fetchPipeOutputs.stat.get() == 1) {
        // Register A
        switch (fetchPipeOutputs.iCd.get()) {
          default: {
            fetchPipeOutputs.rA.set(0xFL);
            break;
          }
          case 0: {
            fetchPipeOutputs.rA.set(0xFL);
            fetchPipeOutputs.stat.set(4L);
            break;
          }
          case 2:
          case 4:
          case 5:
          case 6:
          case 10:
          case 11: {
            fetchPipeOutputs.rA.set(pipeline.readRegisters(fetchPipeOutputs.pc.get() + 1, 1)[0].value() >>> 4);
            break;
          }
        }
        // Register B
        switch (fetchPipeOutputs.iCd.get()) {
          default: {
            fetchPipeOutputs.rB.set(0xFL);
            break;
          }
          case 2:
          case 3:
          case 4:
          case 5:
          case 6: {
            fetchPipeOutputs.rB.set(pipeline.readRegisters(fetchPipeOutputs.pc.get() + 1, 1)[0].value() & 0x0F);
            break;
          }
        }
        // Read 32-bit constant operand
        switch (fetchPipeOutputs.iCd.get()) {
          case 3:
          case 4:
          case 5: {
            fetchPipeOutputs.valC.set(pipeline.readWordUnchecked(fetchPipeOutputs.pc.get() + 2));
            break;
          }
          case 7:
          case 8: {
           fetchPipeOutputs.valC.set(pipeline.readWordUnchecked(fetchPipeOutputs.pc.get() + 1));
           break;
          }
          default: {
            fetchPipeOutputs.valC.set(0L);
            break;
          }
        }
        // Fall-through address, calculated from instruction size
        switch (fetchPipeOutputs.iCd.get()) {
          case 0:
          case 1:
          case 9: {
            // Single byte instruction
            fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 1);
            break;
          }
          case 2:
          case 6:
          case 10:
          case 11: {
            // 16-bit instruction
            fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 2);
            break;
          }
          case 3:
          case 4:
          case 5: {
            // 48-bit instruction
            fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 6);
            break;
          }
          case 7:
          case 8: {
            // 40-bit instruction
            fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 5);
            break;
          }
          default: {
            throw new AssertionError();
          }
        }
      }
    } catch (InvalidAddressException invalid) {
      // Signal invalid instruction address
      fetchPipeOutputs.stat.set(2L);
    }

    // Predict the next program counter
    updateProgramCounter();

  }

  @Override
  protected void onStart() throws TimingException {

    executePipeInputs.stat.set(decodePipeControl.stat.get());
    executePipeInputs.icode.set(decodePipeControl.iCd.get());
    executePipeInputs.ifun.set(decodePipeControl.iFn.get());
    executePipeInputs.constant.set(decodePipeControl.valC.get());
    executePipeInputs.nextPC.set(decodePipeControl.valP.get());

    if (decodePipeControl.stat.get() == 1) {
      // Determine operands
      try {
        // Source register A
        switch (decodePipeControl.iCd.get()) {
          case 2:
          case 4:
          case 6:
          case 10: {
            executePipeInputs.srcA.set(decodePipeControl.rA.get());
            break;
          }
          case 11:
          case 9: {
            executePipeInputs.srcA.set(0x4L);
            break;
          }
          default: {
            executePipeInputs.srcA.set(0xFL);
            break;
          }
        }
        // Source register B
        switch (decodePipeControl.iCd.get()) {
          case 4:
          case 5:
          case 6: {
            executePipeInputs.srcB.set(decodePipeControl.rB.get());
            break;
          }
          case 8:
          case 9:
          case 10:
          case 11: {
            executePipeInputs.srcB.set(0x4L);
            break;
          }
          default: {
            executePipeInputs.srcB.set(0xFL);
            break;
          }
        }
        // Destination of the ALU result
        switch (decodePipeControl.iCd.get()) {
          case 2:
          case 3:
          case 6: {
            executePipeInputs.dstE.set(decodePipeControl.rB.get());
            break;
          }
          case 8:
          case 9:
          case 10:
          case 11: {
            executePipeInputs.dstE.set(0x4L);
            break;
          }
          default: {
            executePipeInputs.dstE.set(0xFL);
            break;
          }
        }
        // Destination of the loaded value
        switch (decodePipeControl.iCd.get()) {
          case 5:
          case 11: {
            executePipeInputs.dstM.set(decodePipeControl.rA.get());
            break;
          }
          default: {
            executePipeInputs.dstM.set(0xFL);
            break;
          }
        }
        // Read source register A value
        try {
          if (executePipeInputs.srcA.get() != 0xF) {
            executePipeInputs.valA.set(state.readValue(executePipeInputs.srcA.get()));
          } else {
            executePipeInputs.valA.set(0L);
          }
          // Read source register B value
          if (executePipeInputs.srcB.get() != 0xF) {
            executePipeInputs.valB.set(state.readValue(executePipeInputs.srcB.get()));
          } else {
            executePipeInputs.valB.set(0L);
          }
        } catch (MemoryAccessException accessError) {
          throw new InvalidInstructionException(this, accessError);
        }
      } catch (InvalidInstructionException invalidError) {
        // Signal invalid instruction
        executePipeInputs.stat.set(3L);
      }
    }

    // Clear register references when the status is not normal
    if (executePipeInputs.stat.get() != 1) {
      executePipeInputs.srcA.set(0xFL);
      executePipeInputs.srcB.set(0xFL);
      executePipeInputs.dstE.set(0xFL);
      executePipeInputs.dstM.set(0xFL);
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
      // Determine operands
      int aluA;
      // Source A
      switch (executePipeControl.iCd.get()) {
        case 2:
        case 6: {
          aluA = executePipeControl.valA.get();
          break;
        }
        case 3:
        case 4:
        case 5: {
          aluA = executePipeControl.valC.get();
          break;
        }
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
      switch (executePipeControl.iCd.get()) {
        case 4:
        case 5:
        case 6:
        case 8:
        case 9:
        case 10:
        case 11: {
          aluB = executePipeControl.valB.get();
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
      switch (executePipeControl.iCd.get()) {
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
          operation = executePipeControl.iFn.get();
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
        case 0: {
          // Signed addition
          memoryPipeOutputs.valE.set(aluA + aluB);
          // Overflow when both operands share a sign that the sum lacks
          aluOverflow = (aluA < 0) == (aluB < 0) && (memoryPipeOutputs.valE.get() < 0) != (aluA < 0) ? 1 : 0;
          break;
        }
        case 1: {
          // Signed subtraction of A from B
          memoryPipeOutputs.valE.set(aluB - aluA);
          // Overflow when the operands differ in sign and the result's sign differs from B
          aluOverflow = (aluB < 0) != (aluA < 0) && (memoryPipeOutputs.valE.get() < 0) != (aluB < 0) ? 1 : 0;
          break;
        }
        case 2: {
          // Bitwise logic operations
          memoryPipeOutputs.valE.set(aluA & aluB);
          aluOverflow = 0;
          break;
        }
        case 3: {
          // Bitwise logic operations
          memoryPipeOutputs.valE.set(aluA ^ aluB);
          aluOverflow = 0;
          break;
        }
        case 4: {
          // Signed multiplication
          final int product = aluB * aluA;
          memoryPipeOutputs.valE.set(product);
          aluOverflow = aluB != 0 && ((product) / aluB != aluA) ? 1 : 0;
          break;
        }
        case 5: {
          // Signed division of B by A
          memoryPipeOutputs.valE.set(aluA == 0 ? aluB : aluB / aluA);
          aluOverflow = aluA == 0 ? 1: 0;
          break;
        }
        case 6: {
          // Signed modulus of B by A
          memoryPipeOutputs.valE.set(aluA == 0 ? aluB : aluB % aluA);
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
        clockCounter.cc.set(
              (memoryPipeOutputs.valE.get() == 0 ? 0x100 : 0)
            | (memoryPipeOutputs.valE.get() < 0 ? 0x010 : 0)
            | (aluOverflow != 0 ? 0x001 : 0)
        );
      } else {
        // Keep the previous flags
        clockCounter.cc.set(clockCycles.cc.get());
      }
      // Branch condition; other instructions always proceed
      int cond;
      switch (executePipeControl.iCd.get()) {
        case 2:
        case 7: {
          // Conditional move or jump
          // Zero, sign and overflow flags
          final boolean zrf = (clockCycles.cc.get() & 0x100) != 0;
          final boolean srf = (clockCycles.cc.get() & 0x010) != 0;
          final boolean vrf = (clockCycles.cc.get() & 0x001) != 0;
          // Condition selected by the function code
          switch (executePipeControl.iFn.get()) {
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
          cond = 0x1;
          break;
        }
      }
      // Record whether the condition holds
      memoryPipeOutputs.cnd.set(cond != 0 ? 0x1L : 0x0L);
    } else {
      memoryPipeOutputs.cnd.set(0L);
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
      // Accessed memory
      try {
        switch (writebackPipeOutputs.iCd.get()) {
          case 4:
          case 10: {
            // Store value A at the computed address
            pipeline.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valA.get());
            break;
          }
          case 8: {
            // Store the return address
            pipeline.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valP.get());
            break;
          }
        }
        switch (writebackPipeOutputs.iCd.get()) {
          case 5: {
            // Load from the computed address
            memoryPipeInputs.valM.set(pipeline.readWord(writebackPipeOutputs.valE.get()));
            break;
          }
          case 9:
          case 11: {
            // Load from the address in value A
            memoryPipeInputs.valM.set(pipeline.readWord(writebackPipeOutputs.valA.get()));
            break;
          }
        }
        memoryPipeInputs.stat.set(writebackPipeOutputs.stat.get());
      } catch (InvalidAddressException invalid) {
        memoryPipeInputs.stat.set(2L);
      }
    } else {
      memoryPipeInputs.stat.set(writebackPipeOutputs.stat.get());
    }

  }

  @Override
  protected void executeInstruction() throws HaltException, InvalidInstructionException,
      InvalidAddressException, TimingException {

    if (writebackPipeInputs.stat.get() == 1) {
      // Write back values in order
      try {
        try {
          if (writebackPipeInputs.dstE.get() != 0xF && writebackPipeInputs.cnd.get() == 1) {
            // Write back the ALU result
            state.writeValue(writebackPipeInputs.dstE.get(), writebackPipeInputs.valE.get());
          }
          if (writebackPipeInputs.dstM.get() != 0xF) {
            // Write back the loaded value
            state.writeValue(writebackPipeInputs.dstM.get(), writebackPipeInputs.valM.get());
          }
          fetchPipeInputs.stat.set(writebackPipeInputs.stat.get());
        } catch (MemoryAccessException accessError) {
          throw new InvalidInstructionException(this, accessError);
        }
      } catch (InvalidInstructionException invalidError) {
        // Signal invalid instruction
        fetchPipeInputs.stat.set(3L);
      }
    } else {
      fetchPipeInputs.stat.set(writebackPipeInputs.stat.get());
    }

    if (fetchPipeInputs.stat.get() == 2) {
      // Signal bad instruction address
      throw new InvalidAddressException();
    }

    if (fetchPipeInputs.stat.get() == 3) {
      // Signal bad instruction
      throw new InvalidInstructionException(this);
    }

    if (fetchPipeInputs.stat.get() == 4) {
      // Signal halt
      throw new HaltException(this);
    }

  }

}

package unnamed;

public class CpuCore2 extends CpuBase {

  public CpuCore2(String name, MemoryDevice memory) {
    super(name, memory);
  }

  @Override
  protected void step() {

    advance();

  }

  private boolean matchesPending(int reg) {

    return reg != 15 && (
      executeIn.aluDest.get() == reg ||
      memoryIn.aluDest.get() == reg ||
      writeIn.aluDest.get() == reg
    );

  }

  @Override
  protected void handleInterrupts() throws TimingException {

    // Check for operand hazards
    if (matchesPending(decodeOut.srcA.get())) {
      // Stall fetch and decode, insert a bubble into execute
      hazard.stall = true;
      ifId.stall = true;
      executeIn.flush = true;
    } else if (ifId.opcode.get() == 7 && ifId.function.get() != 0) {
      // Stall and flush until the conditional jump is resolved
      hazard.stall = true;
      ifId.flush = true;
    } else if (ifId.opcode.get() == 9 || executeIn.opcode.get() == 9 || memoryIn.opcode.get() == 9) {
      // Stall and flush until the loaded return address reaches write-back
      hazard.stall = true;
      ifId.flush = true;
    }

  }

  @Override
  protected void fetchOperands() {

    if (memoryIn.opcode.get() == 7 && memoryIn.function.get() != 0 && memoryIn.condition.get() == 1) {
      // Conditional jump taken: target from the constant
      instr.pc.set(memoryIn.constant.get());
    } else if (memoryIn.opcode.get() == 7 && memoryIn.function.get() != 0 && memoryIn.condition.get() == 0) {
      // Conditional jump not taken: fall-through address
      instr.pc.set(memoryIn.nextPc.get());
    } else if (writeIn.opcode.get() == 9) {
      // Return address loaded from memory
      instr.pc.set(writeIn.memValue.get());
    } else {
      // Predicted program counter
      instr.pc.set(hazard.predictedPc.get());
    }

  }

  private void updateProgramCounter() throws TimingException {

    // Check for decoding errors
    if (instr.status.get() == 1) {
      // Decoded successfully, check opcode
      switch ((int) instr.opcode.get()) {
          case 7:
          case 8: {
            // Predict the constant as the target
            instr.predictedPc.set(instr.constant.get());
            break;
          }
          default: {
            // Predict the fall-through address
            instr.predictedPc.set(instr.nextPc.get());
            break;
          }
      }
    } else {
      // Keep the current address after a failed decode
      instr.predictedPc.set(instr.pc.get());
    }

  }

  @Override
  protected void executeInstruction() throws TimingException {

    try {
      // Read and decode instruction
      fetchOperands();
      instr.opcode.set(BitOps.slice(instr.pc.get(), 1)[0].value() >>> 4);
      instr.function.set(BitOps.slice(instr.pc.get(), 1)[0].value() & 0x0F);

      // Validate op codes
      switch ((int) instr.opcode.get()) {
        case 0:
        case 1:
        case 3:
        case 4:
        case 5:
        case 8:
        case 9:
        case 10:
        case 11: {
          switch ((int) instr.function.get()) {
            case 0: {
              instr.status.set(1L);
              break;
            }
            default: {
              instr.status.set(3L);
              break;
            }
          }
          break;
        }
        case 2:
        case 7: {
          switch ((int) instr.function.get()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
              instr.status.set(1L);
              break;
            }
            default: {
              instr.status.set(3L);
              break;
            }
          }
          break;
        }
        case 6: {
          switch ((int) instr.function.get()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6: {
              instr.status.set(1L);
              break;
            }
            default: {
              instr.status.set(3L);
              break;
            }
          }
          break;
        }
        default: {
          instr.status.set(3L);
          break;
        }
      }

      // Read operands if instruction decoded successfully
      if (instr.status.get() == 1) {
        // Register A
        switch ((int) instr.opcode.get()) {
          default: {
            instr.regA.set(0xFL);
            break;
          }
          case 0: {
            instr.regA.set(0xFL);
            instr.status.set(4L);
            break;
          }
          case 2:
          case 4:
          case 5:
          case 6:
          case 10:
          case 11: {
            instr.regA.set(BitOps.slice(instr.pc.get() + 1, 1)[0].value() >>> 4);
            break;
          }
        }
        // Register B
        switch ((int) instr.opcode.get()) {
          default: {
            instr.regB.set(0xFL);
            break;
          }
          case 2:
          case 3:
          case 4:
          case 5:
          case 6: {
            instr.regB.set(BitOps.slice(instr.pc.get() + 1, 1)[0].value() & 0x0F);
            break;
          }
        }
        // Read 32-bit constant operand
        switch ((int) instr.opcode.get()) {
          case 3:
          case 4:
          case 5: {
            instr.constant.set(BitOps.word(instr.pc.get() + 2));
            break;
          }
          case 7:
          case 8: {
           instr.constant.set(BitOps.word(instr.pc.get() + 1));
           break;
          }
          default: {
            instr.constant.set(0L);
            break;
          }
        }
        // Fall-through address, calculated from instruction size
        switch ((int) instr.opcode.get()) {
          case 0:
          case 1:
          case 9: {
            // Single byte instruction
            instr.nextPc.set(instr.pc.get() + 1);
            break;
          }
          case 2:
          case 6:
          case 10:
          case 11: {
            // 16-bit instruction
            instr.nextPc.set(instr.pc.get() + 2);
            break;
          }
          case 3:
          case 4:
          case 5: {
            // 48-bit instruction
            instr.nextPc.set(instr.pc.get() + 6);
            break;
          }
          case 7:
          case 8: {
            // 40-bit instruction
            instr.nextPc.set(instr.pc.get() + 5);
            break;
          }
          default: {
            throw new AssertionError();
          }
        }
      }
    } catch (InvalidAddressException invalid) {
      // Signal invalid instruction address
      instr.status.set(2L);
    }

    // Predict the next program counter
    updateProgramCounter();

  }

  @Override
  protected void decode() throws TimingException {

    decodeOut.status.set(ifId.status.get());
    decodeOut.opcode.set(ifId.opcode.get());
    decodeOut.function.set(ifId.function.get());
    decodeOut.constant.set(ifId.constant.get());
    decodeOut.nextPc.set(ifId.nextPc.get());

    if (ifId.status.get() == 1) {
      // Determine operands
      try {
        // Source register A
        switch ((int) ifId.opcode.get()) {
          case 2:
          case 4:
          case 6:
          case 10: {
            decodeOut.srcA.set(ifId.regA.get());
            break;
          }
          case 11:
          case 9: {
            decodeOut.srcA.set(0x4L);
            break;
          }
          default: {
            decodeOut.srcA.set(0xFL);
            break;
          }
        }
        // Source register B
        switch ((int) ifId.opcode.get()) {
          case 4:
          case 5:
          case 6: {
            decodeOut.srcB.set(ifId.regB.get());
            break;
          }
          case 8:
          case 9:
          case 10:
          case 11: {
            decodeOut.srcB.set(0x4L);
            break;
          }
          default: {
            decodeOut.srcB.set(0xFL);
            break;
          }
        }
        // Destination of the ALU result
        switch ((int) ifId.opcode.get()) {
          case 2:
          case 3:
          case 6: {
            decodeOut.aluDest.set(ifId.regB.get());
            break;
          }
          case 8:
          case 9:
          case 10:
          case 11: {
            decodeOut.aluDest.set(0x4L);
            break;
          }
          default: {
            decodeOut.aluDest.set(0xFL);
            break;
          }
        }
        // Destination of the loaded value
        switch ((int) ifId.opcode.get()) {
          case 5:
          case 11: {
            decodeOut.memDest.set(ifId.regA.get());
            break;
          }
          default: {
            decodeOut.memDest.set(0xFL);
            break;
          }
        }
        // Read source register A value
        try {
          if (decodeOut.srcA.get() != 0xF) {
            decodeOut.valueA.set(codec.lookup((int) decodeOut.srcA.get()));
          } else {
            decodeOut.valueA.set(0L);
          }
          // Read source register B value
          if (decodeOut.srcB.get() != 0xF) {
            decodeOut.valueB.set(codec.lookup((int) decodeOut.srcB.get()));
          } else {
            decodeOut.valueB.set(0L);
          }
        } catch (MemoryAccessException accessError) {
          throw new InvalidInstructionException(this, accessError);
        }
      } catch (InvalidInstructionException invalidError) {
        // Signal invalid instruction
        decodeOut.status.set(3L);
      }
    }

    // Clear register references when the status is not normal
    if (decodeOut.status.get() != 1) {
      decodeOut.srcA.set(0xFL);
      decodeOut.srcB.set(0xFL);
      decodeOut.aluDest.set(0xFL);
      decodeOut.memDest.set(0xFL);
    }

  }

  @Override
  protected void executeAlu() throws TimingException {

    executeOut.status.set(executeIn.status.get());
    executeOut.opcode.set(executeIn.opcode.get());
    executeOut.function.set(executeIn.function.get());
    executeOut.constant.set(executeIn.constant.get());
    executeOut.valueA.set(executeIn.valueA.get());
    executeOut.aluDest.set(executeIn.aluDest.get());
    executeOut.memDest.set(executeIn.memDest.get());
    executeOut.nextPc.set(executeIn.nextPc.get());

    if (executeIn.status.get() == 1) {
      // Determine operands
      int ra;
      // Source A
      switch (executeIn.opcode.get()) {
        case 2:
        case 6: {
          ra = executeIn.valueA.get();
          break;
        }
        case 3:
        case 4:
        case 5: {
          ra = executeIn.constant.get();
          break;
        }
        case 8:
        case 10: {
          // Push or call: decrement stack pointer
          ra = -0x4;
          break;
        }
        case 9:
        case 11: {
          // Pop or return: increment stack pointer
          ra = 0x4;
          break;
        }
        default: {
          ra = 0;
          break;
        }
      }
      // Source B
      int rb;
      switch (executeIn.opcode.get()) {
        case 4:
        case 5:
        case 6:
        case 8:
        case 9:
        case 10:
        case 11: {
          rb = executeIn.valueB.get();
          break;
        }
        default: {
          rb = 0;
          break;
        }
      }
      // ALU operation
      int operation;
      int facilityFlags;
      switch (executeIn.opcode.get()) {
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
          facilityFlags = 0;
          break;
        }
        case 6: {
          // Computed ALU function
          operation = executeIn.function.get();
          facilityFlags = 1;
          break;
        }
        default: {
          operation = 0;
          facilityFlags = 0;
        }
      }
      // ALU result and overflow
      int aluOverflow;
      switch (operation) {
        case 0: {
          // Signed addition
          executeOut.aluResult.set(ra + rb);
          // Overflow when both operands share a sign that the sum lacks
          aluOverflow = (ra < 0) == (rb < 0) && (executeOut.aluResult.get() < 0) != (ra < 0) ? 1 : 0;
          break;
        }
        case 1: {
          // Signed subtraction of A from B
          executeOut.aluResult.set(rb - ra);
          // Overflow when the operands differ in sign and the result's sign differs from B
          aluOverflow = (rb < 0) != (ra < 0) && (executeOut.aluResult.get() < 0) != (rb < 0) ? 1 : 0;
          break;
        }
        case 2: {
          // Bitwise logic operations
          executeOut.aluResult.set(ra & rb);
          aluOverflow = 0;
          break;
        }
        case 3: {
          // Bitwise logic operations
          executeOut.aluResult.set(ra ^ rb);
          aluOverflow = 0;
          break;
        }
        case 4: {
          // Signed multiplication
          final int product = rb * ra;
          executeOut.aluResult.set(product);
          aluOverflow = rb != 0 && ((product) / rb != ra) ? 1 : 0;
          break;
        }
        case 5: {
          // Signed division of B by A
          executeOut.aluResult.set(ra == 0 ? rb : rb / ra);
          aluOverflow = ra == 0 ? 1: 0;
          break;
        }
        case 6: {
          // Signed modulus of B by A
          executeOut.aluResult.set(ra == 0 ? rb : rb % ra);
          aluOverflow = ra == 0 ? 1: 0;
          break;
        }
        default: {
          aluOverflow = 0;
          break;
        }
      }
      // Set ALU flags
      if (facilityFlags != 0) {
        nextFlags.cc.set(
              (executeOut.aluResult.get() == 0 ? 0x100 : 0)
            | (executeOut.aluResult.get() < 0 ? 0x010 : 0)
            | (aluOverflow != 0 ? 0x001 : 0)
        );
      } else {
        // Keep the previous flags
        nextFlags.cc.set(prevFlags.cc.get());
      }
      // Branch condition; other instructions always proceed
      int valid;
      switch (executeIn.opcode.get()) {
        case 2:
        case 7: {
          // Conditional move or jump
          // Zero, sign and overflow flags
          final boolean zrf = (prevFlags.cc.get() & 0x100) != 0;
          final boolean srf = (prevFlags.cc.get() & 0x010) != 0;
          final boolean vrf = (prevFlags.cc.get() & 0x001) != 0;
          // Condition selected by the function code
          switch (executeIn.function.get()) {
            case 0: {
              // Always
              valid = 1;
              break;
            }
            case 1: {
              // Less or equal
              valid = (srf ^ vrf) | zrf ? 1 : 0;
              break;
            }
            case 2: {
              // Less
              valid = srf ^ vrf ? 1 : 0;
              break;
            }
            case 3: {
              // Equal
              valid = zrf ? 1 : 0;
              break;
            }
            case 4: {
              // Not equal
              valid = !zrf ? 1 : 0;
              break;
            }
            case 5: {
              // Greater or equal
              valid = !(srf ^ vrf) ? 1 : 0;
              break;
            }
            case 6: {
              // Greater
              valid = !(srf ^ vrf) & !zrf ? 1 : 0;
              break;
            }
            default: {
              throw new AssertionError();
            }
          }
          break;
        }
        default: {
          valid = 0x1;
          break;
        }
      }
      // Record whether the condition holds
      executeOut.condition.set(valid != 0 ? 0x1L : 0x0L);
    } else {
      executeOut.condition.set(0L);
    }

  }

  @Override
  protected void accessMemory() {

    memoryOut.opcode.set(memoryIn.opcode.get());
    memoryOut.function.set(memoryIn.function.get());
    memoryOut.condition.set(memoryIn.condition.get());
    memoryOut.aluResult.set(memoryIn.aluResult.get());
    memoryOut.aluDest.set(memoryIn.aluDest.get());
    memoryOut.memDest.set(memoryIn.memDest.get());
    memoryOut.nextPc.set(memoryIn.nextPc.get());

    if (memoryIn.status.get() == 1) {
      // Accessed memory
      try {
        switch ((int) memoryIn.opcode.get()) {
          case 4:
          case 10: {
            // Store value A at the computed address
            BitOps.store(memoryIn.aluResult.get(), memoryIn.valueA.get());
            break;
          }
          case 8: {
            // Store the return address
            BitOps.store(memoryIn.aluResult.get(), memoryIn.nextPc.get());
            break;
          }
        }
        switch ((int) memoryIn.opcode.get()) {
          case 5: {
            // Load from the computed address
            memoryOut.memValue.set(BitOps.load(memoryIn.aluResult.get()));
            break;
          }
          case 9:
          case 11: {
            // Load from the address in value A
            memoryOut.memValue.set(BitOps.load(memoryIn.valueA.get()));
            break;
          }
        }
        memoryOut.status.set(memoryIn.status.get());
      } catch (InvalidAddressException invalid) {
        memoryOut.status.set(2L);
      }
    } else {
      memoryOut.status.set(memoryIn.status.get());
    }

  }

  @Override
  protected void writeBack() throws HaltException, InvalidInstructionException,
      InvalidAddressException, TimingException {

    if (writeIn.status.get() == 1) {
      // Write back values in order
      try {
        try {
          if (writeIn.aluDest.get() != 0xF && writeIn.condition.get() == 1) {
            // Write back the ALU result
            codec.store((int) writeIn.aluDest.get(), writeIn.aluResult.get());
          }
          if (writeIn.memDest.get() != 0xF) {
            // Write back the loaded value
            codec.store((int) writeIn.memDest.get(), writeIn.memValue.get());
          }
          writeOut.status.set(writeIn.status.get());
        } catch (MemoryAccessException accessError) {
          throw new InvalidInstructionException(this, accessError);
        }
      } catch (InvalidInstructionException invalidError) {
        // Signal invalid instruction
        writeOut.status.set(3L);
      }
    } else {
      writeOut.status.set(writeIn.status.get());
    }

    if (writeOut.status.get() == 2) {
      // Signal bad instruction address
      throw new InvalidAddressException();
    }

    if (writeOut.status.get() == 3) {
      // Signal bad instruction
      throw new InvalidInstructionException(this);
    }

    if (writeOut.status.get() == 4) {
      // Signal halt
      throw new HaltException(this);
    }

  }

}

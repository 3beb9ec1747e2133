package unnamed;

public class CpuCore extends CpuBase {
  public CpuCore(String name, MemoryDevice mem) {
    super(name, mem);
  }

  @Override
  protected void step() throws InvalidInstructionException, InvalidAddressException, HaltException, TimingException, ImplementationException {
    stepParallel();
  }
  @Override
  protected void detectHazards() { }

  protected void fetchProgramCounter() {
    fetchPipeOutputs.pc.set(fetchPipeControl.pc.get());
  }

  private void updateProgramCounter() throws TimingException {
    if (fetchPipeOutputs.stat.get() == 1) {
      fetchPipeOutputs.prPC.set(fetchPipeOutputs.iCd.get() == 8
          || (fetchPipeOutputs.iCd.get() == 7 && fetchPipeOutputs.iFn.get() == 0)
          ? fetchPipeOutputs.valC.get() : fetchPipeOutputs.valP.get());
    } else {
      fetchPipeOutputs.prPC.set(fetchPipeOutputs.pc.get());
    }
  }

  @Override
  protected void onReset() throws TimingException {
    try {
      fetchProgramCounter();
      fetchPipeOutputs.iCd.set(pipeline.readRegisters(fetchPipeOutputs.pc.get(), 1)[0].value() >>> 4);
      fetchPipeOutputs.iFn.set(pipeline.readRegisters(fetchPipeOutputs.pc.get(), 1)[0].value() & 0xFL);
      switch (fetchPipeOutputs.iCd.get()) {
        case 0:
        case 1:
        case 3:
        case 4:
        case 5:
        case 8:
        case 9:
        case 10:
        case 11:
          switch (fetchPipeOutputs.iFn.get()) {
            case 0x0:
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
            case 0x0:
            case 0x1:
            case 0x2:
            case 0x3:
            case 0x4:
            case 0x5:
            case 0x6:
              fetchPipeOutputs.stat.set(1);
              break;
            default:
              fetchPipeOutputs.stat.set(3);
              break;
          }
          break;
        case 6:
          switch (fetchPipeOutputs.iFn.get()) {
            case 0x0:
            case 0x1:
            case 0x2:
            case 0x3:
            case 0x4:
            case 0x5:
            case 0x6:
              fetchPipeOutputs.stat.set(1);
              break;
            default:
              fetchPipeOutputs.stat.set(3);
              break;
          }
          break;
        default:
          fetchPipeOutputs.stat.set(3);
          break;
      }
      if (fetchPipeOutputs.stat.get() == 1) {
        switch (fetchPipeOutputs.iCd.get()) {
          case 0:
            fetchPipeOutputs.rA.set(0xFL);
            fetchPipeOutputs.stat.set(4);
            break;
          case 2:
          case 4:
          case 5:
          case 6:
          case 10:
          case 11:
            fetchPipeOutputs.rA.set(pipeline.readRegisters(fetchPipeOutputs.pc.get() + 1, 1)[0].value() >>> 4);
            break;
          default:
            fetchPipeOutputs.rA.set(0xFL);
            break;
        }
        switch (fetchPipeOutputs.iCd.get()) {
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
            fetchPipeOutputs.rB.set(pipeline.readRegisters(fetchPipeOutputs.pc.get() + 1, 1)[0].value() & 0xFL);
            break;
          default:
            fetchPipeOutputs.rB.set(0xFL);
            break;
        }
        switch (fetchPipeOutputs.iCd.get()) {
          case 3:
          case 4:
          case 5:
            fetchPipeOutputs.valC.set(pipeline.readWordUnchecked(fetchPipeOutputs.pc.get() + 2));
            break;
          case 7:
          case 8:
            fetchPipeOutputs.valC.set(pipeline.readWordUnchecked(fetchPipeOutputs.pc.get() + 1));
            break;
          default:
            fetchPipeOutputs.valC.set(0x0);
            break;
        }
        switch (fetchPipeOutputs.iCd.get()) {
          case 0:
          case 1:
          case 9:
            fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 1);
            break;
          case 2:
          case 6:
          case 10:
          case 11:
            fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 2);
            break;
          case 3:
          case 4:
          case 5:
            fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 6);
            break;
          case 7:
          case 8:
            fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 5);
            break;
          default:
            throw new AssertionError();
        }
      }
    } catch (InvalidAddressException ex) {
      fetchPipeOutputs.stat.set(2);
    }
    updateProgramCounter();
  }

  private int readRegister(int index) throws MemoryAccessException {
    return index == 0xF ? 0 : state.readValue(index);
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
          case 2:
          case 4:
          case 6:
          case 10:
            executePipeInputs.srcA.set(decodePipeControl.rA.get());
            break;
          case 9:
          case 11:
            executePipeInputs.srcA.set(0x4);
            break;
          default:
            executePipeInputs.srcA.set(0xFL);
            break;
        }
        switch (decodePipeControl.iCd.get()) {
          case 4:
          case 5:
          case 6:
            executePipeInputs.srcB.set(decodePipeControl.rB.get());
            break;
          case 8:
          case 9:
          case 10:
          case 11:
            executePipeInputs.srcB.set(0x4);
            break;
          default:
            executePipeInputs.srcB.set(0xFL);
            break;
        }
        switch (decodePipeControl.iCd.get()) {
          case 2:
          case 3:
          case 6:
            executePipeInputs.dstE.set(decodePipeControl.rB.get());
            break;
          case 8:
          case 9:
          case 10:
          case 11:
            executePipeInputs.dstE.set(0x4);
            break;
          default:
            executePipeInputs.dstE.set(0xFL);
            break;
        }
        switch (decodePipeControl.iCd.get()) {
          case 5:
          case 11:
            executePipeInputs.dstM.set(decodePipeControl.rA.get());
            break;
          default:
            executePipeInputs.dstM.set(0xFL);
            break;
        }
        try {
          executePipeInputs.valA.set(readRegister(executePipeInputs.srcA.get()));
          executePipeInputs.valB.set(readRegister(executePipeInputs.srcB.get()));
        } catch (MemoryAccessException cause) {
          throw new InvalidInstructionException(this, cause);
        }
      } catch (InvalidInstructionException ex) {
        executePipeInputs.stat.set(3);
      }
    }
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
      int yValue;
      int xValue;
      int aluFunction;
      boolean setConditionCodes;
      switch (executePipeControl.iCd.get()) {
        case 2:
        case 6:
          yValue = (executePipeControl.valA.get());
          break;
        case 3:
        case 4:
        case 5:
          yValue = (executePipeControl.valC.get());
          break;
        case 8:
        case 10:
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
      switch (executePipeControl.iCd.get()) {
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
          xValue = (executePipeControl.valB.get());
          break;
        default:
          xValue = 0;
          break;
      }
      switch (executePipeControl.iCd.get()) {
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
          aluFunction = (executePipeControl.iFn.get());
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
          memoryPipeOutputs.valE.set(xValue + yValue);
          vFlag = (xValue < 0) == (yValue < 0) && (memoryPipeOutputs.valE.get() < 0) != (xValue < 0);
          break;
        case 0x1:
          memoryPipeOutputs.valE.set(xValue - yValue);
          vFlag = (xValue < 0) != (yValue < 0) && (memoryPipeOutputs.valE.get() < 0) != (xValue < 0);
          break;
        case 0x2:
          memoryPipeOutputs.valE.set(xValue & yValue);
          vFlag = false;
          break;
        case 0x3:
          memoryPipeOutputs.valE.set(xValue ^ yValue);
          vFlag = false;
          break;
        case 0x4:
          int product = xValue * yValue;
          memoryPipeOutputs.valE.set(product);
          vFlag = xValue != 0 && product / xValue != yValue;
          break;
        case 0x5:
          if (yValue != 0) {
            memoryPipeOutputs.valE.set(xValue / yValue);
            vFlag = false;
          } else {
            memoryPipeOutputs.valE.set(xValue);
            vFlag = true;
          }
          break;
        case 0x6:
          if (yValue != 0) {
            memoryPipeOutputs.valE.set(xValue % yValue);
            vFlag = false;
          } else {
            memoryPipeOutputs.valE.set(xValue);
            vFlag = true;
          }
          break;
        default:
          vFlag = false;
          break;
      }
      // condition code bits: 0x100 zero, 0x010 sign, 0x001 overflow
      if (setConditionCodes) {
        clockCounter.cc.set(0x0 |
              ((memoryPipeOutputs.valE.get() == 0) ? 0x100 : 0x000) |
              ((memoryPipeOutputs.valE.get() < 0) ?  0x010 : 0x000) |
              (vFlag ? 0x001 : 0x000));
      } else {
        clockCounter.cc.set(clockCycles.cc.get());
      }
      boolean cFlag;
      switch (executePipeControl.iCd.get()) {
        case 2:
        case 7:
          boolean zFlag = ((clockCycles.cc.get() & 0x100) != 0);
          boolean sVFlag = ((clockCycles.cc.get() & 0x010) != 0);
          boolean cVFlag = ((clockCycles.cc.get() & 0x001) != 0);
          switch (executePipeControl.iFn.get()) {
            case 0:
              cFlag = true;
              break;
            case 1:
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
          cFlag = true;
          break;
      }
      memoryPipeOutputs.cnd.set(cFlag ? 1L : 0L);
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
      try {
        switch (writebackPipeOutputs.iCd.get()) {
          case 4:
          case 10:
            pipeline.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valA.get());
            break;
          case 8:
            pipeline.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valP.get());
            break;
          default:
            break;
        }
        switch (writebackPipeOutputs.iCd.get()) {
          case 5:
            memoryPipeInputs.valM.set(pipeline.readWord(writebackPipeOutputs.valE.get()));
            break;
          case 9:
          case 11:
            memoryPipeInputs.valM.set(pipeline.readWord(writebackPipeOutputs.valA.get()));
            break;
          default:
            break;
        }
        memoryPipeInputs.stat.set(writebackPipeOutputs.stat.get());
      } catch (InvalidAddressException ex) {
        memoryPipeInputs.stat.set(2);
      }
    } else {
      memoryPipeInputs.stat.set(writebackPipeOutputs.stat.get());
    }
  }

  @Override
  protected void executeInstruction() throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException {
    if (writebackPipeInputs.stat.get() == 1) {
      try {
        try {
          if ((writebackPipeInputs.dstE.get()) != 0xF) {
            if ((writebackPipeInputs.cnd.get()) == 1) {
              state.writeValue(writebackPipeInputs.dstE.get(), writebackPipeInputs.valE.get());
            }
          }
          if ((writebackPipeInputs.dstM.get()) != 0xF) {
            state.writeValue(writebackPipeInputs.dstM.get(), writebackPipeInputs.valM.get());
          }
          fetchPipeInputs.stat.set(writebackPipeInputs.stat.get());
        } catch (MemoryAccessException cause) {
          throw new InvalidInstructionException(this, cause);
        }
      } catch (InvalidInstructionException ex) {
        fetchPipeInputs.stat.set(3);
      }
    } else {
      fetchPipeInputs.stat.set(writebackPipeInputs.stat.get());
    }
    // status 2: bad address, 3: invalid instruction, 4: halt
    if (fetchPipeInputs.stat.get() == 2) {
      throw new InvalidAddressException();
    }
    if (fetchPipeInputs.stat.get() == 3) {
      throw new InvalidInstructionException(this);
    }
    if (fetchPipeInputs.stat.get() == 4) {
      throw new HaltException(this);
    }
  }
}

package unnamed;

public class CpuCore extends CpuBase {
  public CpuCore(String name, MemoryDevice mem) {
    super(name, mem);
  }

  @Override
  protected void advance() {
    cycle();
  }
  @Override
  protected void onSkip() { }

  @Override
  protected void fetchProgramCounter() {
    state.pc.set(source.pc.get());
  }

  private void commitState() throws TimingException {
    if (state.stat.get() == 1) {
      state.predPC.set(state.valP.get());
    } else {
      state.predPC.set(state.pc.get());
    }
  }

  @Override
  protected void executeOpcode() throws TimingException {
    try {
      fetchProgramCounter();
      state.icode.set(BitOps.readBytes(state.pc.get(), 1)[0].value() >>> 4);
      state.ifun.set(BitOps.readBytes(state.pc.get(), 1)[0].value() & 0xFL);
      switch (state.icode.get()) {
        case 0:
        case 1:
        case 3:
        case 4:
        case 5:
        case 8:
        case 9:
        case 10:
        case 11:
          switch (state.ifun.get()) {
            case 0x0:
              state.stat.set(1);
              break;
            default:
              state.stat.set(3);
              break;
          }
          break;
        case 2:
        case 7:
          switch (state.ifun.get()) {
            case 0x0:
            case 0x1:
            case 0x2:
            case 0x3:
            case 0x4:
            case 0x5:
            case 0x6:
              state.stat.set(1);
              break;
            default:
              state.stat.set(3);
              break;
          }
          break;
        case 6:
          switch (state.ifun.get()) {
            case 0x0:
            case 0x1:
            case 0x2:
            case 0x3:
            case 0x4:
            case 0x5:
            case 0x6:
              state.stat.set(1);
              break;
            default:
              state.stat.set(3);
              break;
          }
          break;
        default:
          state.stat.set(3);
          break;
      }
      if (state.stat.get() == 1) {
        switch (state.icode.get()) {
          case 0:
            state.rA.set(0xFL);
            state.stat.set(4);
            break;
          case 2:
          case 4:
          case 5:
          case 6:
          case 10:
          case 11:
            state.rA.set(BitOps.readBytes(state.pc.get() + 1, 1)[0].value() >>> 4);
            break;
          default:
            state.rA.set(0xFL);
            break;
        }
        switch (state.icode.get()) {
          case 2:
          case 3:
          case 4:
          case 5:
          case 6:
            state.rB.set(BitOps.readBytes(state.pc.get() + 1, 1)[0].value() & 0xFL);
            break;
          default:
            state.rB.set(0xFL);
            break;
        }
        switch (state.icode.get()) {
          case 3:
          case 4:
          case 5:
            state.valC.set(BitOps.readImmediate(state.pc.get() + 2));
            break;
          case 7:
          case 8:
            state.valC.set(BitOps.readImmediate(state.pc.get() + 1));
            break;
          default:
            state.valC.set(0x0);
            break;
        }
        switch (state.icode.get()) {
          case 0:
          case 1:
          case 9:
            state.valP.set(state.pc.get() + 1);
            break;
          case 2:
          case 6:
          case 10:
          case 11:
            state.valP.set(state.pc.get() + 2);
            break;
          case 3:
          case 4:
          case 5:
            state.valP.set(state.pc.get() + 6);
            break;
          case 7:
          case 8:
            state.valP.set(state.pc.get() + 5);
            break;
          default:
            throw new AssertionError();
        }
      }
    } catch (InvalidAddressException ex) {
      state.stat.set(2);
    }
    commitState();
  }

  private int readByte(int index) throws MemoryAccessException {
    return CodecTable.read(index);
  }

  @Override
  protected void latchOperands() throws TimingException {
    decodeOut.stat.set(decodeIn.stat.get());
    decodeOut.icode.set(decodeIn.icode.get());
    decodeOut.ifun.set(decodeIn.ifun.get());
    decodeOut.valC.set(decodeIn.valC.get());
    decodeOut.valP.set(decodeIn.valP.get());
    if (decodeIn.stat.get() == 1) {
      try {
        switch (decodeIn.icode.get()) {
          case 2:
          case 4:
          case 6:
          case 10:
            decodeOut.srcA.set(decodeIn.rA.get());
            break;
          case 9:
          case 11:
            decodeOut.srcA.set(0x4);
            break;
          default:
            decodeOut.srcA.set(0xFL);
            break;
        }
        switch (decodeIn.icode.get()) {
          case 4:
          case 5:
          case 6:
            decodeOut.srcB.set(decodeIn.rB.get());
            break;
          case 8:
          case 9:
          case 10:
          case 11:
            decodeOut.srcB.set(0x4);
            break;
          default:
            decodeOut.srcB.set(0xFL);
            break;
        }
        switch (decodeIn.icode.get()) {
          case 2:
          case 3:
          case 6:
            decodeOut.dstE.set(decodeIn.rB.get());
            break;
          case 8:
          case 9:
          case 10:
          case 11:
            decodeOut.dstE.set(0x4);
            break;
          default:
            decodeOut.dstE.set(0xFL);
            break;
        }
        switch (decodeIn.icode.get()) {
          case 5:
          case 11:
            decodeOut.dstM.set(decodeIn.rA.get());
            break;
          default:
            decodeOut.dstM.set(0xFL);
            break;
        }
        try {
          decodeOut.valA.set(readByte(decodeOut.srcA.get()));
          decodeOut.valB.set(readByte(decodeOut.srcB.get()));
        } catch (MemoryAccessException cause) {
          throw new InvalidInstructionException(this, cause);
        }
      } catch (InvalidInstructionException ex) {
        decodeOut.stat.set(3);
      }
    }
    if (decodeOut.stat.get() != 1) {
      decodeOut.srcA.set(0xFL);
      decodeOut.srcB.set(0xFL);
      decodeOut.dstE.set(0xFL);
      decodeOut.dstM.set(0xFL);
    }
  }

  @Override
  protected void executeAlu() throws TimingException {
    aluOut.stat.set(aluIn.stat.get());
    aluOut.icode.set(aluIn.icode.get());
    aluOut.ifun.set(aluIn.ifun.get());
    aluOut.valC.set(aluIn.valC.get());
    aluOut.valA.set(aluIn.valA.get());
    aluOut.dstE.set(aluIn.dstE.get());
    aluOut.dstM.set(aluIn.dstM.get());
    aluOut.valP.set(aluIn.valP.get());
    if (aluIn.stat.get() == 1) {
      int yValue;
      int xValue;
      int sFlag;
      boolean setConditionCodes;
      switch (aluIn.icode.get()) {
        case 2:
        case 6:
          yValue = (aluIn.valA.get());
          break;
        case 3:
        case 4:
        case 5:
          yValue = (aluIn.valC.get());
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
      switch (aluIn.icode.get()) {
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
          xValue = (aluIn.valB.get());
          break;
        default:
          xValue = 0;
          break;
      }
      switch (aluIn.icode.get()) {
        case 2:
        case 3:
        case 4:
        case 5:
        case 8:
        case 9:
        case 10:
        case 11:
          sFlag = 0x0;
          setConditionCodes = false;
          break;
        case 6:
          sFlag = (aluIn.ifun.get());
          setConditionCodes = true;
          break;
        default:
          sFlag = 0;
          setConditionCodes = false;
          break;
      }
      boolean vFlag;
      switch (sFlag) {
        case 0x0:
          aluOut.valE.set(xValue + yValue);
          vFlag = (xValue < 0) == (yValue < 0) && (aluOut.valE.get() < 0) != (xValue < 0);
          break;
        case 0x1:
          aluOut.valE.set(xValue - yValue);
          vFlag = (xValue < 0) != (yValue < 0) && (aluOut.valE.get() < 0) != (xValue < 0);
          break;
        case 0x2:
          aluOut.valE.set(xValue & yValue);
          vFlag = false;
          break;
        case 0x3:
          aluOut.valE.set(xValue ^ yValue);
          vFlag = false;
          break;
        case 0x4:
          int product = xValue * yValue;
          aluOut.valE.set(product);
          vFlag = xValue != 0 && product / xValue != yValue;
          break;
        case 0x5:
          if (yValue != 0) {
            aluOut.valE.set(xValue / yValue);
            vFlag = false;
          } else {
            aluOut.valE.set(xValue);
            vFlag = true;
          }
          break;
        case 0x6:
          if (yValue != 0) {
            aluOut.valE.set(xValue % yValue);
            vFlag = false;
          } else {
            aluOut.valE.set(xValue);
            vFlag = true;
          }
          break;
        default:
          vFlag = false;
          break;
      }
      // condition code bits: 0x100 zero, 0x010 sign, 0x001 overflow
      if (setConditionCodes) {
        flagsNext.cc.set(0x0 |
              ((aluOut.valE.get() == 0) ? 0x100 : 0x000) |
              ((aluOut.valE.get() < 0) ?  0x010 : 0x000) |
              (vFlag ? 0x001 : 0x000));
      } else {
        flagsNext.cc.set(flags.cc.get());
      }
      boolean cFlag;
      switch (aluIn.icode.get()) {
        case 2:
        case 7:
          boolean zFlag = ((flags.cc.get() & 0x100) != 0);
          boolean sVFlag = ((flags.cc.get() & 0x010) != 0);
          boolean cVFlag = ((flags.cc.get() & 0x001) != 0);
          switch (aluIn.ifun.get()) {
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
      aluOut.cnd.set(cFlag ? 1L : 0L);
    } else {
      aluOut.cnd.set(0L);
    }
  }

  @Override
  protected void storeResults() {
    memOut.icode.set(memIn.icode.get());
    memOut.ifun.set(memIn.ifun.get());
    memOut.cnd.set(memIn.cnd.get());
    memOut.valE.set(memIn.valE.get());
    memOut.dstE.set(memIn.dstE.get());
    memOut.dstM.set(memIn.dstM.get());
    memOut.valP.set(memIn.valP.get());
    if (memIn.stat.get() == 1) {
      try {
        switch (memIn.icode.get()) {
          case 4:
          case 10:
            BitOps.writeWord(memIn.valE.get(), memIn.valA.get());
            break;
          case 8:
            BitOps.writeWord(memIn.valE.get(), memIn.valP.get());
            break;
          default:
            break;
        }
        switch (memIn.icode.get()) {
          case 5:
            memOut.valM.set(BitOps.readWord(memIn.valE.get()));
            break;
          case 9:
          case 11:
            memOut.valM.set(BitOps.readWord(memIn.valA.get()));
            break;
          default:
            break;
        }
        memOut.stat.set(memIn.stat.get());
      } catch (InvalidAddressException ex) {
        memOut.stat.set(2);
      }
    } else {
      memOut.stat.set(memIn.stat.get());
    }
  }

  @Override
  protected void handleTraps() throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException {
    if (wbIn.stat.get() == 1) {
      try {
        try {
          if ((wbIn.dstE.get()) != 0xF) {
            if ((wbIn.cnd.get()) == 1) {
              CodecTable.write(wbIn.dstE.get(), wbIn.valE.get());
            }
          }
          if ((wbIn.dstM.get()) != 0xF) {
            CodecTable.write(wbIn.dstM.get(), wbIn.valM.get());
          }
          wbOut.stat.set(wbIn.stat.get());
        } catch (MemoryAccessException cause) {
          throw new InvalidInstructionException(this, cause);
        }
      } catch (InvalidInstructionException ex) {
        wbOut.stat.set(3);
      }
    } else {
      wbOut.stat.set(wbIn.stat.get());
    }
    // status 2: bad address, 3: invalid instruction, 4: halt
    if (wbOut.stat.get() == 2) {
      throw new InvalidAddressException();
    }
    if (wbOut.stat.get() == 3) {
      throw new InvalidInstructionException(this);
    }
    if (wbOut.stat.get() == 4) {
      throw new HaltException(this);
    }
  }
}

package unnamed;

import java.util.Vector;

public abstract class PipelineProcessor extends BaseProcessor {
  private final Clock clock;
  protected ClockCounter clockCounter;
  protected ClockCycles clockCycles;
  
  final WritebackRegister writebackRegister;
  protected FetchPipeInputs fetchPipeInputs;
  protected WritebackPipeInputs writebackPipeInputs;
  
  final MemoryRegister memoryRegister;
  protected MemoryPipeInputs memoryPipeInputs;
  protected WritebackPipeOutputs writebackPipeOutputs;
  
  final ExecuteRegister executeRegister;
  protected MemoryPipeOutputs memoryPipeOutputs;
  protected ExecutePipeControl executePipeControl;
  
  final DecodeRegister decodeRegister;
  protected ExecuteLatch executePipeInputs;
  protected DecodeControl decodePipeControl;

  final FetchRegister fetchRegister;
  protected DecodeLatch fetchPipeOutputs;
  protected FetchPipeControl fetchPipeControl;
  
  final boolean trackInstructionAddress;
  
  public PipelineProcessor(String name, MemoryDevice memory,
      boolean trackInstructionAddress) {
    super(name, memory, trackInstructionAddress);
    this.trackInstructionAddress = trackInstructionAddress;
    registers.globalRegisters.add("eax", true);
    registers.globalRegisters.add("ecx", true);
    registers.globalRegisters.add("edx", true);
    registers.globalRegisters.add("ebx", true);
    registers.globalRegisters.add("esp", true);
    registers.globalRegisters.add("ebp", true);
    registers.globalRegisters.add("esi", true);
    registers.globalRegisters.add("edi", true);
    this.clock = createClock();
    this.fetchRegister = createFetchRegister();
    this.decodeRegister = createDecodeRegister();
    this.executeRegister = createExecuteRegister();
    this.memoryRegister = createMemoryRegister();
    this.writebackRegister = createWritebackRegister();
    clockCounter = clock.counter();
    clockCycles = clock.cycles();
    fetchPipeOutputs = decodeRegister.latch();
    fetchPipeControl = fetchRegister.control();
    executePipeInputs = executeRegister.latch();
    decodePipeControl = decodeRegister.control();
    memoryPipeOutputs = memoryRegister.outputs();
    executePipeControl = executeRegister.control();
    memoryPipeInputs = writebackRegister.inputs();
    writebackPipeOutputs = memoryRegister.control();
    fetchPipeInputs = fetchRegister.inputs();
    writebackPipeInputs = writebackRegister.control();
    registers.pipelineRegisters.add(clock);
    registers.pipelineRegisters.add(writebackRegister);
    registers.pipelineRegisters.add(memoryRegister);
    registers.pipelineRegisters.add(executeRegister);
    registers.pipelineRegisters.add(decodeRegister);
    registers.pipelineRegisters.add(fetchRegister);
    if (this.trackInstructionAddress == true) {
      fetchRegister.defineRegister(
          "CurrentInstructionAddress", Integer.class, true, false, false, -1L);
      decodeRegister.defineRegister(
          "CurrentInstructionAddress", Integer.class, true, false, false, -1L);
      executeRegister.defineRegister(
          "CurrentInstructionAddress", Integer.class, true, false, false, -1L);
      memoryRegister.defineRegister(
          "CurrentInstructionAddress", Integer.class, true, false, false, -1L);
      writebackRegister.defineRegister(
          "CurrentInstructionAddress", Integer.class, true, false, false, -1L);
    } else {
      clock.defineRegister(
          "CurrentInstructionAddress", Integer.class, true, false, false, -1L);
    }
  }
  private Clock createClock() {
    return new Clock(this);
  }
  private FetchRegister createFetchRegister() {
    return new FetchRegister(this);
  }
  private DecodeRegister createDecodeRegister() {
    return new DecodeRegister(this);
  }
  private ExecuteRegister createExecuteRegister() {
    return new ExecuteRegister(this);
  }
  private MemoryRegister createMemoryRegister() {
    return new MemoryRegister(this);
  }
  private WritebackRegister createWritebackRegister() {
    return new WritebackRegister(this);
  }
  @Override
  public void advance(final int pc) {
    clock.advance(RegisterUpdate.BUBBLE);
    if (trackInstructionAddress == true) {
      fetchRegister.setValue("CurrentInstructionAddress", pc);
    }
    fetchRegister.setValue("prPC", pc);
    fetchRegister.setValue("pc", pc);
    fetchRegister.advance(RegisterUpdate.NORMAL);
    decodeRegister.advance(RegisterUpdate.BUBBLE);
    executeRegister.advance(RegisterUpdate.BUBBLE);
    memoryRegister.advance(RegisterUpdate.BUBBLE);
    writebackRegister.advance(RegisterUpdate.BUBBLE);
    super.advance(pc);
  }
  protected void step() throws InvalidInstructionException,
      InvalidAddressException, HaltException, TimingException,
      ImplementationException {
    clock.cycles.write(clock.cycles.read() + 1);
    clock.instructions.write(clock.instructions.read() + 1);
    clock.setValue("CurrentInstructionAddress", fetchRegister.currentPC.read());
    try {
      onReset();
      decodeRegister.advance(RegisterUpdate.NORMAL);
      fetchRegister.advance(RegisterUpdate.NORMAL);
      onStart();
      executeRegister.advance(RegisterUpdate.NORMAL);
      onStop();
      memoryRegister.advance(RegisterUpdate.NORMAL);
      onHalt();
      writebackRegister.advance(RegisterUpdate.NORMAL);
      executeInstruction();
      fetchRegister.advance(RegisterUpdate.NORMAL);
      clock.setValue("PC", fetchPipeControl.currentPC.read());
      clock.advance(RegisterUpdate.NORMAL);
      registers.globalRegisters.advance(RegisterUpdate.NORMAL);
    } catch (Exception e) {
      int address = fetchPipeControl.currentPC.read();
      if (e instanceof MemoryAccessException) {
        throw new InvalidInstructionException(this, e, address);
      } else if (e instanceof InvalidInstructionException) {
        throw new InvalidInstructionException(this, address);
      } else if (e instanceof InvalidAddressException) {
        throw new InvalidAddressException(address);
      } else if (e instanceof HaltException) {
        throw new HaltException(this, address);
      } else if (e instanceof TimingException) {
        TimingException timingException = (TimingException) e;
        timingException.setAddress(address);
        throw timingException;
      } else if (e instanceof RuntimeException) {
        throw new ImplementationException(this, (RuntimeException) e, address);
      } else {
        throw new AssertionError(e);
      }
    }
  }
  protected void stepParallel() throws InvalidInstructionException,
      InvalidAddressException, HaltException, TimingException,
      ImplementationException {
    fetchPipeControl.stall = false;
    fetchPipeControl.bubble = false;
    decodePipeControl.stall = false;
    decodePipeControl.bubble = false;
    executePipeControl.stall = false;
    executePipeControl.bubble = false;
    writebackPipeOutputs.stall = false;
    writebackPipeOutputs.bubble = false;
    writebackPipeInputs.stall = false;
    writebackPipeInputs.bubble = false;
    try {
      // Every stage runs in its own thread for this cycle
      Vector<StageThread> stageThreads = new Vector<StageThread>();
      stageThreads.add(new FetchStage(this));
      stageThreads.add(new DecodeStage(this));
      stageThreads.add(new ExecuteStage(this));
      stageThreads.add(new MemoryStage(this));
      stageThreads.add(new WritebackStage(this));
      stageThreads.add(new ControlStage(this));
      for (StageThread stageThread : stageThreads) {
        stageThread.start();
      }
      for (StageThread stageThread : stageThreads) {
        try {
          stageThread.join();
        } catch (InterruptedException e) {
        }
      }
      // Count an instruction only when writeback holds a real one
      if (writebackRegister.iCd.read() != 1
          && !writebackPipeInputs.stall && !writebackPipeInputs.bubble) {
        clock.instructions.write(clock.instructions.read() + 1);
      }
      clock.cycles.write(clockCycles.cycles.read() + 1);
      for (StageThread stageThread : stageThreads) {
        if (stageThread.failure != null) {
          if (stageThread.failure instanceof MemoryAccessException) {
            throw new InvalidInstructionException(this, stageThread.failure,
                stageThread.address);
          } else if (stageThread.failure instanceof InvalidInstructionException) {
            throw new InvalidInstructionException(this, stageThread.address);
          } else if (stageThread.failure instanceof InvalidAddressException) {
            throw new InvalidAddressException(stageThread.address);
          } else if (stageThread.failure instanceof HaltException) {
            throw new HaltException(this, stageThread.address);
          } else if (stageThread.failure instanceof TimingException) {
            TimingException timingException = (TimingException) stageThread.failure;
            timingException.setAddress(stageThread.address);
            throw timingException;
          } else if (stageThread.failure instanceof RuntimeException) {
            throw new ImplementationException(this,
                (RuntimeException) stageThread.failure, stageThread.address);
          } else {
            throw new AssertionError(stageThread.failure);
          }
        }
      }
    } finally {
      decodeRegister.setValue("CurrentInstructionAddress",
          decodeRegister.pc.awaitRead());
      executeRegister.setValue("CurrentInstructionAddress",
          decodeRegister.readValue("CurrentInstructionAddress"));
      memoryRegister.setValue("CurrentInstructionAddress",
          executeRegister.readValue("CurrentInstructionAddress"));
      writebackRegister.setValue("CurrentInstructionAddress",
          memoryRegister.readValue("CurrentInstructionAddress"));
      registers.globalRegisters.advance(RegisterUpdate.NORMAL);
      decodeRegister
          .advance(decodePipeControl.stall ? RegisterUpdate.STALL
              : decodePipeControl.bubble ? RegisterUpdate.BUBBLE
                  : RegisterUpdate.NORMAL);
      fetchRegister.pc.write(decodeRegister.prPC.read());
      fetchRegister
          .advance(fetchPipeControl.stall ? RegisterUpdate.STALL
              : fetchPipeControl.bubble ? RegisterUpdate.BUBBLE
                  : RegisterUpdate.NORMAL);
      executeRegister
          .advance(executePipeControl.stall ? RegisterUpdate.STALL
              : executePipeControl.bubble ? RegisterUpdate.BUBBLE
                  : RegisterUpdate.NORMAL);
      memoryRegister
          .advance(writebackPipeOutputs.stall ? RegisterUpdate.STALL
              : writebackPipeOutputs.bubble ? RegisterUpdate.BUBBLE
                  : RegisterUpdate.NORMAL);
      writebackRegister
          .advance(writebackPipeInputs.stall ? RegisterUpdate.STALL
              : writebackPipeInputs.bubble ? RegisterUpdate.BUBBLE
                  : RegisterUpdate.NORMAL);
    }
    commitCycle();
    fetchRegister.currentPC.write(decodeRegister.pc.awaitRead());
    fetchRegister.setValue("CurrentInstructionAddress",
        fetchRegister.currentPC.awaitRead());
    clock.setValue("PC", fetchRegister.currentPC.awaitRead());
    clock.advance(RegisterUpdate.NORMAL);
  }
}

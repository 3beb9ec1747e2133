/*
 * Simulates a five-stage pipelined processor on top of SimulatorBase. The constructor adds eight
 * integer registers to the register file, builds a PC stage plus fetch, decode, execute, memory
 * and writeback stage registers, and takes each stage's port objects. step runs one cycle in
 * sequence, advancing stage registers in a fixed order between subclass hooks. stepParallel runs
 * one thread per stage, then advances each register by the stall and bubble flags the threads
 * left, and both rethrow failures as simulator exceptions carrying an address.
 */
package unnamed;

import java.util.Vector;

public abstract class PipelineProcessor extends SimulatorBase {
  /**
   * PC stage holding the cycle counter cCnt, the instruction counter iCnt and the PC register
   * written at the end of each step.
   */
  private final PcStage clock;
  protected PcInputs pcInputs;
  protected PcOutputs pcOutputs;
  
  final WritebackRegister writebackRegister;
  protected FetchInputs fetchInputs;
  protected WritebackOutputs writebackOutputs;
  
  final MemoryRegister memoryRegister;
  protected WritebackInputs writebackInputs;
  protected MemoryOutputs memoryOutputs;
  
  final ExecuteRegister executeRegister;
  protected MemoryInputs memoryInputs;
  protected ExecuteOutputs executeOutputs;
  
  /**
   * The latch and control types here match the decode and execute registers' PortStage type
   * parameters; each stage's ports come from its own createInputPorts and createOutputPorts.
   */
  final DecodeRegister decodeRegister;
  protected ExecuteLatch executeInputs;
  protected DecodeControl decodeOutputs;

  final FetchRegister fetchRegister;
  protected DecodeLatch decodeInputs;
  protected FetchOutputs fetchOutputs;
  
  /**
   * When true, every stage register gets its own CURRENT_ADDRESS_NAME register and stepParallel
   * copies it down the pipeline; when false, only the PC stage has one.
   */
  final boolean trackInstructionAddress;
  
  public PipelineProcessor(String name, MemoryDevice memory,
      boolean trackInstructionAddress) {
    super(name, memory);
    this.trackInstructionAddress = trackInstructionAddress;
    machine.registerFile.addIntRegisterWithEditable("eax", true);
    machine.registerFile.addIntRegisterWithEditable("ecx", true);
    machine.registerFile.addIntRegisterWithEditable("edx", true);
    machine.registerFile.addIntRegisterWithEditable("ebx", true);
    machine.registerFile.addIntRegisterWithEditable("esp", true);
    machine.registerFile.addIntRegisterWithEditable("ebp", true);
    machine.registerFile.addIntRegisterWithEditable("esi", true);
    machine.registerFile.addIntRegisterWithEditable("edi", true);
    this.clock = createClock();
    this.fetchRegister = createFetchRegister();
    this.decodeRegister = createDecodeRegister();
    this.executeRegister = createExecuteRegister();
    this.memoryRegister = createMemoryRegister();
    this.writebackRegister = createWritebackRegister();
    pcInputs = clock.createInputPorts();
    pcOutputs = clock.createOutputPorts();
    decodeInputs = decodeRegister.createInputPorts();
    fetchOutputs = fetchRegister.createOutputPorts();
    executeInputs = executeRegister.createInputPorts();
    decodeOutputs = decodeRegister.createOutputPorts();
    memoryInputs = memoryRegister.createInputPorts();
    executeOutputs = executeRegister.createOutputPorts();
    writebackInputs = writebackRegister.createInputPorts();
    memoryOutputs = memoryRegister.createOutputPorts();
    fetchInputs = fetchRegister.createInputPorts();
    writebackOutputs = writebackRegister.createOutputPorts();
    // Stages are listed as PC, then writeback back up to fetch, the reverse of pipeline order.
    machine.registerFiles.add(clock);
    machine.registerFiles.add(writebackRegister);
    machine.registerFiles.add(memoryRegister);
    machine.registerFiles.add(executeRegister);
    machine.registerFiles.add(decodeRegister);
    machine.registerFiles.add(fetchRegister);
    // The address register is added after the ports are taken, so the code reaches it by name
    // through writeByName and readByName rather than through a port field.
    if (this.trackInstructionAddress == true) {
      fetchRegister.addRegister(
          MachineState.CURRENT_ADDRESS_NAME, Integer.class, true, false, false, -1L);
      decodeRegister.addRegister(
          MachineState.CURRENT_ADDRESS_NAME, Integer.class, true, false, false, -1L);
      executeRegister.addRegister(
          MachineState.CURRENT_ADDRESS_NAME, Integer.class, true, false, false, -1L);
      memoryRegister.addRegister(
          MachineState.CURRENT_ADDRESS_NAME, Integer.class, true, false, false, -1L);
      writebackRegister.addRegister(
          MachineState.CURRENT_ADDRESS_NAME, Integer.class, true, false, false, -1L);
    } else {
      clock.addRegister(
          MachineState.CURRENT_ADDRESS_NAME, Integer.class, true, false, false, -1L);
    }
  }
  private PcStage createClock() {
    return new PcStage(this);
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
  /**
   * Restarts the pipeline at pc: the PC stage and every stage after fetch are bubbled, while fetch
   * gets pc in both pc and prPC and advances normally to latch them.
   */
  @Override
  public void setProgramCounter(final int pc) {
    clock.advance(RegisterUpdate.BUBBLE);
    if (trackInstructionAddress == true) {
      fetchRegister.writeByName(MachineState.CURRENT_ADDRESS_NAME, pc);
    }
    fetchRegister.writeByName("prPC", pc);
    fetchRegister.writeByName("pc", pc);
    fetchRegister.advance(RegisterUpdate.NORMAL);
    decodeRegister.advance(RegisterUpdate.BUBBLE);
    executeRegister.advance(RegisterUpdate.BUBBLE);
    memoryRegister.advance(RegisterUpdate.BUBBLE);
    writebackRegister.advance(RegisterUpdate.BUBBLE);
    // The base class call comes last, after the stage registers already hold the new pc.
    super.setProgramCounter(pc);
  }
  /**
   * In step these hooks run in this order: onReset, then decode and fetch advance, onStart,
   * execute advances, onStop, memory advances, onHalt, writeback advances, executeInstruction, and
   * fetch advances again.
   */
  protected abstract void onReset() throws TimingException;
  protected abstract void onStart() throws TimingException;
  protected abstract void onStop() throws TimingException;
  protected abstract void onHalt() throws TimingException;
  protected abstract void executeInstruction() throws InvalidInstructionException,
      HaltException, InvalidAddressException, TimingException;
  protected void detectHazards() throws TimingException {
  }
  /**
   * Runs one cycle in sequence. Both counters go up before the try, so a cycle that throws still
   * counts; cCnt 5 and iCnt 3 become 6 and 4 even if onReset fails.
   */
  protected void step() throws InvalidInstructionException,
      InvalidAddressException, HaltException, TimingException,
      ImplementationException {
    clock.cCnt.write(clock.cCnt.read() + 1);
    clock.iCnt.write(clock.iCnt.read() + 1);
    // Records the address fetch holds at the start of the cycle, before any stage advances.
    clock.writeByName(MachineState.CURRENT_ADDRESS_NAME, fetchRegister.pc.read());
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
      // After the second fetch advance, the PC register is taken from fetch's output pc port, then
      // the PC stage and the register file advance.
      clock.writeByName(MachineState.PC_REGISTER_NAME, fetchOutputs.pc.get());
      clock.advance(RegisterUpdate.NORMAL);
      machine.registerFile.advance(RegisterUpdate.NORMAL);
    } catch (Exception e) {
      // Every rethrown exception uses fetch's output pc at the moment of failure, whichever hook
      // failed. MemoryAccessException keeps its cause inside an InvalidInstructionException,
      // InvalidInstructionException is rebuilt without a cause, TimingException is reused with its
      // address set, other runtime exceptions become ImplementationException, and anything else
      // ends in AssertionError.
      int address = fetchOutputs.pc.get();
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
  /**
   * Runs one cycle with a thread per stage plus a control thread. Every flag is cleared first so
   * stall and bubble requests from the last cycle do not carry over into this one.
   */
  protected void stepParallel() throws InvalidInstructionException,
      InvalidAddressException, HaltException, TimingException,
      ImplementationException {
    fetchOutputs.stall = false;
    fetchOutputs.bubble = false;
    decodeOutputs.stall = false;
    decodeOutputs.bubble = false;
    executeOutputs.stall = false;
    executeOutputs.bubble = false;
    memoryOutputs.stall = false;
    memoryOutputs.bubble = false;
    writebackOutputs.stall = false;
    writebackOutputs.bubble = false;
    try {
      // Every stage runs in its own thread for this cycle
      Vector<StageThread> stageThreads = new Vector<StageThread>();
      stageThreads.add(new FetchStage(this));
      stageThreads.add(new DecodeStage(this));
      stageThreads.add(new ExecuteStage(this));
      stageThreads.add(new MemoryStage(this));
      stageThreads.add(new WritebackStage(this));
      stageThreads.add(new ControlStage(this));
      // Every thread is started before the first join, so all six run together; the joins then
      // wait for each in list order.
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
          && !writebackOutputs.stall && !writebackOutputs.bubble) {
        // For example, iCd 1 in writeback, or a stall or bubble flag set for writeback, leaves
        // iCnt unchanged.
        clock.iCnt.write(clock.iCnt.read() + 1);
      }
      // cCnt is taken from the PC stage's output port, not read from the register as step does.
      clock.cCnt.write(pcOutputs.cCnt.get() + 1);
      // Failures are checked in list order, fetch first and control last, so only the first
      // failing thread's exception is thrown, tagged with that thread's own address rather than
      // fetch's pc; the mapping matches step.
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
      // The finally block runs whether or not a failure was thrown, so stage registers advance
      // even in a failing cycle. Decode takes its own pc as its address, and each later stage
      // takes the address read from the stage before it.
      decodeRegister.writeByName(MachineState.CURRENT_ADDRESS_NAME,
          decodeRegister.pc.awaitRead());
      executeRegister.writeByName(MachineState.CURRENT_ADDRESS_NAME,
          decodeRegister.readByName(MachineState.CURRENT_ADDRESS_NAME));
      memoryRegister.writeByName(MachineState.CURRENT_ADDRESS_NAME,
          executeRegister.readByName(MachineState.CURRENT_ADDRESS_NAME));
      writebackRegister.writeByName(MachineState.CURRENT_ADDRESS_NAME,
          memoryRegister.readByName(MachineState.CURRENT_ADDRESS_NAME));
      machine.registerFile.advance(RegisterUpdate.NORMAL);
      // Stall wins over bubble: with both flags set, the stage is stalled.
      decodeRegister
          .advance(decodeOutputs.stall ? RegisterUpdate.STALL
              : decodeOutputs.bubble ? RegisterUpdate.BUBBLE
                  : RegisterUpdate.NORMAL);
      // Fetch's pc is loaded from decode's prPC before fetch advances.
      fetchRegister.pc.write(decodeRegister.prPC.read());
      fetchRegister
          .advance(fetchOutputs.stall ? RegisterUpdate.STALL
              : fetchOutputs.bubble ? RegisterUpdate.BUBBLE
                  : RegisterUpdate.NORMAL);
      executeRegister
          .advance(executeOutputs.stall ? RegisterUpdate.STALL
              : executeOutputs.bubble ? RegisterUpdate.BUBBLE
                  : RegisterUpdate.NORMAL);
      memoryRegister
          .advance(memoryOutputs.stall ? RegisterUpdate.STALL
              : memoryOutputs.bubble ? RegisterUpdate.BUBBLE
                  : RegisterUpdate.NORMAL);
      writebackRegister
          .advance(writebackOutputs.stall ? RegisterUpdate.STALL
              : writebackOutputs.bubble ? RegisterUpdate.BUBBLE
                  : RegisterUpdate.NORMAL);
    }
    // Reached only when no failure was thrown, so in a failing cycle the PC stage does not
    // advance. Fetch's pc is then loaded from decode's pc, and both fetch's address register and
    // the PC register take that value.
    fetchRegister.pc.write(decodeRegister.pc.read());
    fetchRegister.writeByName(MachineState.CURRENT_ADDRESS_NAME,
        fetchRegister.pc.awaitRead());
    clock.writeByName(MachineState.PC_REGISTER_NAME, fetchRegister.pc.awaitRead());
    clock.advance(RegisterUpdate.NORMAL);
  }
}

package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Observable;
import java.util.Vector;

/**
 * Base class for all simulators. Observers are notified
 * before each simulation step performed by run().
 */
public abstract class SimulatorBase extends Observable
{
    /**
     * Creates a simulator object for the given memory and
     * standard registers.
     * @param title The title of the architecture.
     * @param memory The memory to use for this architecture.
     */
    public SimulatorBase(String title, MemoryDevice memory) {
        this.machine = new MachineState(memory);
        this.title = title;
        this.memory = machine.memory.defaultView();
        state = machine.registerFile.createDescriptor();
    }

    /**
     * Creates a simulator of the same class with the same title
     * and a copy of the given simulator's memory.
     */
    public static SimulatorBase cloneOf(SimulatorBase simulator) {
        MemoryDevice m = MemoryDevice.copy(simulator.machine.memory);
        Class simType = simulator.getClass();
        try {
            Constructor ctor = simType.getConstructor(new Class[] { String.class, MemoryDevice.class } );
            return(SimulatorBase)ctor.newInstance(simulator.getTitle(), m);
        } catch (NoSuchMethodException ex) {
            throw new AssertionError(ex);
        } catch (InstantiationException ex) {
            throw new AssertionError(ex);
        } catch (IllegalAccessException ex) {
            throw new AssertionError(ex);
        } catch (InvocationTargetException ex) {
            throw (RuntimeException)ex.getTargetException();
        }
    }

    /**
     * Returns the memory used by this simulator.
     * @return The memory used by the simulator.
     */
    public MemoryDevice getMemory() {
        return machine.memory;
    }
    
    /**
     * Returns the standard registers used by this simulator.
     * @return The standard registers used by this simulator.
     */
    public RegisterBank getRegisters() {
        return machine.registerFile;
    }    
    
    /**
     * Gets the register files defined by this simulator.
     * @return A Vector of the register files defined by this simulator.
     */
    public Vector<RegisterBank> getRegisterFiles() {
        return machine.registerFiles;
    }

    /**
     * Returns the title for this architecture.
     * @return The title of this architecture.
     */
    public String getTitle() {
        return title;
    }
    
    public RegisterBase getProgramCounter() {
        return machine.registerFiles.get(0).getRegister(MachineState.PC_REGISTER_NAME);
    }
    
    public void setProgramCounter(int address)
    {
        Register pc = machine.registerFiles.get(0).getRegister(MachineState.PC_REGISTER_NAME);
        pc.write(address);
        pc.advance(RegisterUpdate.NORMAL);
    }
    
    public void reportError(int code) throws ImplementationException, InvalidInstructionException {
        throw new ImplementationException(this);
    }

    /**
     * Executes a single simulation step.
     */
    protected abstract void step() throws HaltException, InvalidInstructionException, InvalidAddressException, TimingException, ImplementationException;
    
    /**
     * Requests that run() return before the next simulation step.
     * @postcondition isStopRequested()
     */
    public synchronized void requestStop() {
        stopRequested = true;
    }

    public boolean isStopRequested() {
        return stopRequested;
    }   
    
    public void run() throws HaltException, InvalidInstructionException, InvalidAddressException, TimingException, ImplementationException {
        stopRequested = false;
        while (true) {
            setChanged();
            notifyObservers();
            if (isStopRequested()) {
                stopRequested = false;
                return;
            } else {
                step();
            }
        }
    }
    
    /**
     * Registers and memory of the simulator.
     */
    public final MachineState machine;
    
    /**
     * Access to the standard register file.
     */
    protected SimulatorState state;

    /**
     * Default view of the simulator's memory.
     */
    protected MemoryView memory;
    
    private final String title; 
    private boolean stopRequested;
}

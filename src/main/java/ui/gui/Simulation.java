package ui.gui;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.Vector;

import unnamed.ChangeEvent;
import unnamed.ChangeType;
import unnamed.DataTable;
import unnamed.HaltException;
import unnamed.IndexChange;
import unnamed.InvalidAddressException;
import unnamed.InvalidInstructionException;
import unnamed.MemoryListener;
import unnamed.Register;
import unnamed.RegisterBank;
import unnamed.SegmentEditor;
import unnamed.SegmentKind;
import unnamed.SimulatorBase;
import unnamed.SimulatorException;

/**
 * The CPU and the program it runs, with the breakpoints, the pause between steps and the
 * checkpoint of the data regions. Observers are told of breakpoint changes by a ChangeEvent whose
 * rows are the addresses concerned.
 */
class Simulation extends Observable {
    final SimulatorBase cpu;
    final SegmentEditor program;
    /** The register file, then the CPU's pipeline banks. */
    final Vector<RegisterBank> registerBanks = new Vector<RegisterBank>();

    private final Vector<MemoryListener> listeners = new Vector<MemoryListener>();
    private final Set<List<Object>> points = new HashSet<List<Object>>();
    private Map<Integer, Byte[]> checkpoint = null;
    private int delay = 500;

    Simulation(SimulatorBase cpu, SegmentEditor program) {
        this.cpu = cpu;
        this.program = program;
        registerBanks.add(cpu.getRegisters());
        registerBanks.addAll(cpu.getRegisterFiles());
    }

    void addListener(MemoryListener listener) {
        listeners.add(listener);
    }

    boolean isLoaded() {
        return checkpoint != null;
    }

    /**
     * Loads a program file, drops the breakpoints of the last one, sets the PC to its first
     * instruction and checkpoints its data.
     */
    void load(String path) throws IOException {
        program.load(path);
        points.clear();
        int start = 0;
        for (DataTable region : program.getRegions()) {
            if (region.getMode() == SegmentKind.INSTRUCTIONS) {
                start = region.getFirstAddress();
                break;
            }
        }
        cpu.setProgramCounter(start);
        checkpoint(true);
    }

    /** Saves the bytes of the data regions; tells the listeners when notify is set. */
    void checkpoint(boolean notify) {
        Map<Integer, Byte[]> saved = new HashMap<Integer, Byte[]>();
        for (DataTable region : program.getRegions()) {
            if (region.getMode() == SegmentKind.DATA) {
                Byte[] bytes = new Byte[region.getLength()];
                for (int i = 0; i < bytes.length; i++) {
                    bytes[i] = (Byte) cpu.getMemory().getValueAt(region.getFirstAddress() + i, 1);
                }
                saved.put(region.getFirstAddress(), bytes);
            }
        }
        checkpoint = saved;
        if (notify) {
            for (MemoryListener listener : listeners) {
                listener.memoryChanged();
            }
        }
    }

    /** Writes the bytes saved by the last checkpoint back to the data regions. */
    void restore() {
        for (Map.Entry<Integer, Byte[]> saved : checkpoint.entrySet()) {
            cpu.getMemory().setValuesAt(saved.getValue(), saved.getKey(), 1);
        }
    }

    int getDelay() {
        return delay;
    }

    void setDelay(int delay) {
        this.delay = delay;
    }

    boolean hasPoint(WatchType type, SegmentKind kind, int address) {
        return points.contains(Arrays.asList(type, kind, address));
    }

    void setPoint(WatchType type, SegmentKind kind, int address, boolean on) {
        List<Object> point = Arrays.<Object>asList(type, kind, address);
        boolean changed = on ? points.add(point) : points.remove(point);
        if (changed) {
            Vector<IndexChange> rows = new Vector<IndexChange>();
            rows.add(new IndexChange(address, 0));
            setChanged();
            notifyObservers(new ChangeEvent(ChangeType.WRITE_BY_USER, rows));
        }
    }

    void clearPoints(WatchType type) {
        Vector<IndexChange> rows = new Vector<IndexChange>();
        for (List<Object> point : new Vector<List<Object>>(points)) {
            if (point.get(0) == type) {
                points.remove(point);
                rows.add(new IndexChange((Integer) point.get(2), 0));
            }
        }
        setChanged();
        notifyObservers(new ChangeEvent(ChangeType.WRITE_BY_USER, rows));
    }

    private int programCounter() {
        return ((Register) cpu.getProgramCounter()).read();
    }

    /**
     * Runs the CPU from the current PC: one step when step is set, otherwise until a halt, an
     * error, the PC's arrival at an instruction breakpoint or haltCpu. A slow run pauses the
     * current delay between steps, so that a change of the delay acts on the run. Returns the
     * text that says why it stopped.
     */
    String execute(final boolean step, final boolean slowly) {
        final int[] steps = { 0 };
        final int[] last = { 0 };
        final String[] reason = { "Stopped" };
        Observer observer = new Observer() {
            public void update(Observable o, Object arg) {
                int pc = programCounter();
                int previous = last[0];
                last[0] = pc;
                if (steps[0]++ == 0) {
                    return;
                }
                if (step) {
                    reason[0] = "";
                    cpu.requestStop();
                } else if (pc != previous && hasPoint(WatchType.BREAK, SegmentKind.INSTRUCTIONS, pc)) {
                    reason[0] = String.format("Breakpoint at 0x%x", pc);
                    cpu.requestStop();
                } else if (slowly) {
                    try {
                        Thread.sleep(getDelay());
                    } catch (InterruptedException e) {
                        cpu.requestStop();
                    }
                }
            }
        };
        cpu.addObserver(observer);
        try {
            cpu.run();
            return reason[0];
        } catch (HaltException e) {
            return String.format("Halted at 0x%x", addressOf(e));
        } catch (InvalidInstructionException e) {
            return String.format("Invalid instruction at 0x%x", addressOf(e));
        } catch (InvalidAddressException e) {
            return String.format("Invalid address at 0x%x", addressOf(e));
        } catch (SimulatorException e) {
            return e.getMessage();
        } finally {
            cpu.deleteObserver(observer);
        }
    }

    private int addressOf(SimulatorException e) {
        return e.getAddress() >= 0 ? e.getAddress() : programCounter();
    }

    /** Makes a running execute return before the next step. */
    void haltCpu() {
        cpu.requestStop();
    }
}

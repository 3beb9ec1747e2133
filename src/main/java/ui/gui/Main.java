/*
 * Chooses the CPU class named by the first argument, or a default when there is none, and builds
 * it with a byte memory of 0x10000 bytes. It wraps the CPU in a Simulation with a segment editor,
 * then builds and shows the window on the event dispatch thread. When a second argument is given,
 * the window opens it as a program file.
 */
package ui.gui;

import java.awt.EventQueue;

import unnamed.ByteMemory;
import unnamed.InstructionSet;
import unnamed.MemoryDevice;
import unnamed.SegmentEditor;
import unnamed.SimulatorBase;

/** Starts the window: {@code Main [CpuClassName] [program file]}. */
public class Main {
    public static void main(final String[] args) {
        String cpuName = args.length > 0 ? args[0] : "CpuPipeline";
        SimulatorBase cpu;
        try {
            // The class must be in package unnamed, extend SimulatorBase and have a (String,
            // MemoryDevice) constructor; any failure ends the process with exit code 2.
            cpu = (SimulatorBase) Class.forName("unnamed." + cpuName)
                    .getConstructor(String.class, MemoryDevice.class)
                    .newInstance(cpuName, new ByteMemory(0x10000));
        } catch (ReflectiveOperationException | ClassCastException e) {
            System.err.println("Unknown CPU: " + cpuName);
            System.exit(2);
            // This return lets the compiler treat cpu as assigned below.
            return;
        }
        final Simulation simulation = new Simulation(cpu, new SegmentEditor(cpu.getMemory(), new InstructionSet()));
        EventQueue.invokeLater(new Runnable() {
            public void run() {
                MainWindow window = new MainWindow(simulation);
                window.setVisible(true);
                if (args.length > 1) {
                    window.openFile(args[1]);
                }
            }
        });
    }
}

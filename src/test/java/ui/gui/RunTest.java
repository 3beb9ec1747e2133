/*
 * Drives the main window through its menus to step, run, halt, slow down and animate small
 * assembly programs, with each test run once on the sequential CPU and once on the pipelined CPU.
 * The checks cover status messages, memory, registers, breakpoints and highlights.
 */
package ui.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.util.Observer;
import java.util.Vector;

import javax.swing.JOptionPane;
import javax.swing.JTable;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;
import org.junit.jupiter.params.provider.ValueSource;

/** Running programs from the window on a sequential and a pipelined CPU. */
class RunTest extends WindowDriver {
    /**
     * The jmp always returns to loop, so halt is never reached and only Halt ends a run.
     */
    static final String LOOP = "\t.pos 0\nloop:\tirmovl $1, %eax\n\tjmp loop\n\thalt\n";

    /**
     * Reads the simulated word at 0x40, which the assertions expect to be 5 before the program
     * runs and 10 after it.
     */
    int value() throws Exception {
        return window.simulation.cpu.getMemory().readWord(0x40);
    }

    /**
     * On the event thread, collects the text at row 0, column 0 of each current-instruction panel;
     * a Step must change this list.
     */
    Vector<String> currentInstructions() throws Exception {
        return onEdt(() -> {
            Vector<String> texts = new Vector<String>();
            for (TablePanel panel : window.registers.valueViews)
                if (panel instanceof CurrentInstructionRow)
                    texts.add(String.valueOf(panel.table.getValueAt(0, 0)));
            return texts;
        });
    }

    /**
     * True when any memory row view or register panel still holds a cell state, such as a
     * highlight left by a step.
     */
    boolean highlighted() throws Exception {
        return onEdt(() -> {
            for (RowPanel row : window.splitPanel.rows)
                if (!row.cellView.table.cellStates.isEmpty())
                    return true;
            for (TablePanel panel : window.registers.valueViews)
                if (!panel.table.cellStates.isEmpty())
                    return true;
            return false;
        });
    }

    @ParameterizedTest
    @ValueSource(strings = { "Cpu", "CpuPipeline" })
    void stepsAndRunsToHaltOrBreakpointWithDataCheckpoints(String cpu) throws Exception {
        start(cpu, write("prog.s", PROGRAM));
        JTable listing = table(0), memory = window.splitPanel.rows.get(1).cellView.table;
        Vector<String> before = currentInstructions();
        click("Run", "Step");
        assertNotEquals(before, currentInstructions());
        assertTrue(highlighted());
        click("View", "Erase Highlights");
        assertFalse(highlighted());
        String status = "";
        // Steps at most 20 times and stops once the status reports a halt.
        for (int i = 0; i < 20 && !status.startsWith("Halted"); i++)
            status = click("Run", "Step");
        assertEquals("Halted at 0x14", status);
        assertEquals(10, value());
        assertEquals("10", cell(memory, 0, 1));

        // The YES reply is set up before the click that asks for it; the reset returns the word to
        // 5, and the memory view shows it.
        answer(JOptionPane.YES_OPTION);
        click("Data", "Reset Data");
        assertEquals(5, value());
        assertEquals("5", cell(memory, 0, 1));

        // Goto row 0 restarts the program, so Run stops at the breakpoint and a second Run reaches
        // the halt.
        select(listing, 3);
        click("Run", "Set Breakpoint");
        assertEquals("true", cell(listing, 3, 0));
        select(listing, 0);
        click("Run", "Goto");
        assertEquals("Breakpoint at 0xe", click("Run", "Run"));
        assertEquals("Halted at 0x14", click("Run", "Run"));
        assertEquals(10, value());
        // Checkpoint Data makes the current value, 10, the one that Reset Data returns to.
        click("Data", "Checkpoint Data");
        answer(JOptionPane.YES_OPTION);
        click("Data", "Reset Data");
        assertEquals(10, value());

        select(listing, 3);
        click("Run", "Clear Breakpoint");
        assertEquals("false", cell(listing, 3, 0));
        click("Run", "Set Breakpoint");
        assertEquals("All breakpoints cleared.", click("Run", "Clear Breaks"));
        assertEquals("false", cell(listing, 3, 0));
    }

    @ParameterizedTest
    @CsvSource({ "Cpu, 3", "CpuPipeline, 4" })
    void breakpointStopsOnArrivalAndGoesWithItsProgram(String cpu, int stops) throws Exception {
        // Adds the list words into eax, 5 + 7 + 30 = 42; edx counts down from 3 by adding the -1
        // held in esi, and jne loops until it reaches zero.
        String sum = write("sum.s", "\t.pos 0\n\tirmovl list, %ecx\n\tirmovl $4, %edi\n\tirmovl $3, %edx\n"
                + "\tirmovl $-1, %esi\nloop:\tmrmovl 0(%ecx), %ebx\n\taddl %ebx, %eax\n\taddl %edi, %ecx\n"
                + "\taddl %esi, %edx\n\tjne loop\n\thalt\n\t.pos 0x40\nlist:\t.long 5\n\t.long 7\n\t.long 30\n");
        start(cpu, sum);
        select(table(0), 5);
        click("Run", "Set Breakpoint");
        // the fetch of a load's user stalls on the pipeline; the last stop is a fetch that the
        // mispredicted jne cancels
        for (int i = 0; i < stops; i++)
            assertEquals("Breakpoint at 0x1e", click("Run", "Run"));
        assertEquals("Halted at 0x29", click("Run", "Run"));
        assertEquals(42, window.simulation.cpu.getRegisters().readByName("eax"));

        // Reopening the same file drops the breakpoint, so the flag reads false and Run goes
        // straight to the halt.
        answer(new File(sum));
        click("File", "Open");
        assertEquals("false", cell(table(0), 5, 0));
        assertEquals("Halted at 0x29", click("Run", "Run"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "Cpu", "CpuPipeline" })
    void stopsOnInvalidInstructionOrAddress(String cpu) throws Exception {
        start(cpu, write("bad.machine", "0x000: 6000f0\n"));
        String status = "";
        for (int i = 0; i < 10 && status.isBlank(); i++)
            status = click("Run", "Step");
        assertEquals("Invalid instruction at 0x2", status);
        // The load from 0x20000 is refused, and the message gives the load's address, 0x6, which
        // is just after the six-byte irmovl.
        start(cpu, write("bad.s", "\t.pos 0\n\tirmovl $0x20000, %ecx\n\tmrmovl 0(%ecx), %eax\n\thalt\n"));
        assertEquals("Invalid address at 0x6", click("Run", "Run"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "Cpu", "CpuPipeline" })
    void haltsRunsSlowlyAndAnimates(String cpu) throws Exception {
        start(cpu, write("loop.s", LOOP));
        press(item("Run", "Run"));
        Thread.sleep(200);
        assertEquals("Stopped", click("Run", "Halt"));

        press(item("Run", "Run Slowly"));
        // Run Slowly starts with a 500 ms pause; each Faster or Slower press changes it, and the
        // status shows the new pause in seconds.
        assertEquals(500, window.simulation.getDelay());
        assertEquals("Running with 0.3s pause ...", press(item("Run", "Faster")));
        assertEquals("Running with 0.5s pause ...", press(item("Run", "Slower")));
        for (int i = 0; i < 3; i++)
            press(item("Run", "Faster"));
        assertEquals("Running with 0.0s pause ...", status());
        assertEquals("Stopped", click("Run", "Halt"));
        // a Step after a slow run keeps its highlights
        click("Run", "Step");
        assertTrue(highlighted());

        // a slow run started without a pause takes the pause set during the run
        press(item("Run", "Run Slowly"));
        assertEquals("Running with 0.2s pause ...", press(item("Run", "Slower")));
        int[] steps = { 0 };
        // Counts CPU notifications for one second; at a 0.2 s pause that allows about five, so a
        // limit of ten shows the new pause is in effect.
        Observer counter = (o, arg) -> steps[0]++;
        window.simulation.cpu.addObserver(counter);
        Thread.sleep(1000);
        window.simulation.cpu.deleteObserver(counter);
        assertTrue(steps[0] <= 10, steps[0] + " steps");
        assertEquals("Stopped", click("Run", "Halt"));

        // Showing the animation sets the delay to 0 and keeps Slower enabled; Pause suspends the
        // animator, and Resume releases it.
        click("View", "Show Animation");
        assertEquals("Hide Animation", item("View", "Hide").getText());
        assertEquals(0, window.simulation.getDelay());
        assertTrue(item("Run", "Slower").isEnabled());
        press(item("Run", "Run Slowly"));
        assertEquals("Animation paused.", press(item("Run", "Pause")));
        assertTrue(window.animator.isSuspended());
        assertTrue(press(item("Run", "Resume")).startsWith("Running with 0.2s long animation"));
        assertFalse(window.animator.isSuspended());
        assertEquals("Stopped", click("Run", "Halt"));
        // the Step after a halted animated run is animated too
        press(item("Run", "Step"));
        Thread.sleep(150);
        // 150 ms after it starts, the animated step is still running.
        assertTrue(onEdt(() -> window.running));
        click("View", "Hide Animation");
        // Hiding the animation brings back the 200 ms pause that was set before.
        assertEquals(200, window.simulation.getDelay());
    }

    @ParameterizedTest
    @ValueSource(strings = { "Cpu", "CpuPipeline" })
    void animatedStepAndSlowRunReachTheHalt(String cpu) throws Exception {
        start(cpu, write("prog.s", PROGRAM));
        click("View", "Show Animation");
        // A scale of 20 keeps the animations short; an animated Step leaves the status blank, and
        // Run Slowly still reaches the halt with 10 stored.
        window.animator.setScale(20);
        assertTrue(click("Run", "Step").isBlank());
        assertEquals("Halted at 0x14", click("Run", "Run Slowly"));
        assertEquals(10, value());
    }
}

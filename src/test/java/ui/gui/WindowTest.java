/*
 * End-to-end tests of the simulator window. Each test starts the window through Main as the
 * command line would and checks what the user sees: regions, cells, menu state, status text, and
 * the files written to disk. Dialogs are answered by timers armed before the click that opens
 * them. One test runs Main in a separate JVM so it can check the exit code.
 */
package ui.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;

/** The main window and its start. */
class WindowTest extends WindowDriver {
    @Test
    void startsWithCpuAndFileOrWithoutFile() throws Exception {
        // The file has five instructions, so region 0 has five rows: column 2 holds the label,
        // column 3 the instruction. Region 1 shows the word at 0x40.
        start("Cpu", write("prog.s", PROGRAM));
        assertEquals(2, window.splitPanel.rows.size());
        assertEquals("irmovl value, %ecx", cell(table(0), 0, 3));
        assertEquals("main", cell(table(0), 0, 2));
        assertEquals(5, table(0).getRowCount());
        assertEquals(".long 0x5", cell(table(1), 0, 2));
        JTable memory = window.splitPanel.rows.get(1).cellView.table;
        assertEquals(5, Integer.parseInt(cell(memory, 0, 1)));
        // One TablePanel per register file, plus one more.
        assertEquals(window.simulation.cpu.getRegisterFiles().size() + 1, window.registers.valueViews.stream()
                .filter(p -> p.getClass() == TablePanel.class).count());
        assertTrue(status().startsWith("Opened "));
        assertTrue(item("Run", "Step").isEnabled());

        // With no file given, the title is the CPU name, there are no regions and stepping is
        // disabled.
        start("CpuPipeline");
        assertEquals("CpuPipeline", window.getTitle());
        assertEquals(0, window.splitPanel.rows.size());
        assertFalse(item("Run", "Step").isEnabled());
        assertFalse(item("Run", "Run").isEnabled());
    }

    @Test
    void unknownCpuEndsWithMessageAndCode2() throws Exception {
        // A child JVM with the same java binary and class path, so the exit code of Main can be
        // observed without ending this test JVM.
        Process p = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), Main.class.getName(), "NoSuchCpu").start();
        assertEquals(2, p.waitFor());
        assertTrue(new String(p.getErrorStream().readAllBytes()).contains("NoSuchCpu"));
    }

    @Test
    void opensSavesAndAsksBeforeDroppingChanges() throws Exception {
        String source = write("prog.s", PROGRAM);
        start("Cpu", source);
        Timer about = answer(JOptionPane.OK_OPTION);
        click("Help", "About");
        assertFalse(about.isRunning());

        assertFalse(item("File", "Save").isEnabled());
        // Row 4 is halt; column 4 is the comment, which the saved file writes after a #.
        edit(table(0), 4, 4, "the end");
        assertTrue(window.simulation.program.isModified());
        // The answer to the unsaved-changes question keeps the window open, so quit returns false;
        // the stopped timer proves the question was asked.
        Timer dialog = answer("Cancel");
        assertFalse(onEdt(() -> window.quit()));
        assertFalse(dialog.isRunning());
        click("File", "Save");
        assertTrue(Files.readString(Path.of(source)).contains("# the end"));
        // After the save there is nothing to lose, so quit asks nothing.
        assertTrue(onEdt(() -> window.quit()));

        File copy = dir.resolve("copy.s").toFile();
        answer(copy);
        assertEquals("Saved to assembly file.", click("File", "Save As"));
        assertTrue(window.getTitle().endsWith(copy.getPath()));
        assertTrue(Files.readString(copy.toPath()).contains("halt"));

        // Each line is an address, hex bytes, a bar and text; the line at 0x010 forms the second
        // region, and the listing is rebuilt from the bytes.
        String machine = write("prog.machine", "0x000: 30f005000000 | irmovl $5, %eax\n0x006: 00 | halt\n0x010: 0d000000\n");
        answer(new File(machine));
        click("File", "Open");
        assertEquals("irmovl $0x5, %eax", cell(table(0), 0, 3));
        assertEquals(2, window.splitPanel.rows.size());
        assertFalse(item("File", "Save").isEnabled());

        edit(table(0), 1, 4, "changed");
        // Two timers run at once: this one only answers option panes, the next one only answers
        // file dialogs.
        answer("Discard");
        answer(new File(source));
        click("File", "Open");
        assertEquals("main", cell(table(0), 0, 2));
    }

    @Test
    void undoAndRedoOfTypedAsmBringBackEachText() throws Exception {
        start("Cpu", write("prog.s", PROGRAM));
        JTable listing = table(0);
        edit(listing, 2, 3, "subl %ebx, %ebx");
        // The Undo label names the kind of edit it would revert.
        assertTrue(item("Edit", "Undo").getText().startsWith("Undo Instruction Change"));
        click("Edit", "Undo");
        assertEquals("addl %ebx, %ebx", cell(listing, 2, 3));
        assertFalse(item("Edit", "Undo").isEnabled());
        click("Edit", "Redo");
        assertEquals("subl %ebx, %ebx", cell(listing, 2, 3));

        // a refused edit, given up with Escape, leaves no typing to undo
        onEdt(() -> {
            assertTrue(listing.editCellAt(2, 3));
            ((JTextField) listing.getEditorComponent()).setText("foo %eax");
            assertFalse(listing.getCellEditor().stopCellEditing());
            listing.getCellEditor().cancelCellEditing();
            return null;
        });
        // Only the earlier redo is undone, and afterwards nothing is left, so the refused text
        // left no undo entry.
        click("Edit", "Undo");
        assertEquals("addl %ebx, %ebx", cell(listing, 2, 3));
        assertFalse(item("Edit", "Undo").isEnabled());
    }

    @Test
    void editsCellsInsertsDeletesAndUndoes() throws Exception {
        start("Cpu", write("prog.s", PROGRAM));
        JTable listing = table(0);
        edit(listing, 2, 3, "subl %ebx, %ebx");
        edit(listing, 2, 2, "twice");
        edit(listing, 2, 4, "note");
        assertEquals("subl %ebx, %ebx", cell(listing, 2, 3));
        assertEquals("twice", cell(listing, 2, 2));
        assertEquals("note", cell(listing, 2, 4));
        // The edit is assembled into memory. Row 3 holds the bytes at 0x0c, whose low byte becomes
        // 0x61, the subl code.
        assertEquals(0x61, Integer.parseInt(cell(window.splitPanel.rows.get(0).cellView.table, 3, 1)) & 0xff);

        JMenuItem undo = item("Edit", "Undo");
        assertNotEquals("Undo", undo.getText());
        click("Edit", "Undo");
        assertEquals("", cell(listing, 2, 4));
        assertTrue(item("Edit", "Redo").getText().length() > "Redo".length());
        click("Edit", "Redo");
        assertEquals("note", cell(listing, 2, 4));

        select(listing, 1);
        // Insert adds a nop; the five rows go to 6, then 7, and two deletes bring them back to 5.
        assertEquals("Row inserted.", click("Edit", "Insert Above"));
        assertEquals(6, listing.getRowCount());
        assertEquals("nop", cell(listing, 1, 3));
        click("Edit", "Insert Below");
        assertEquals(7, listing.getRowCount());
        click("Edit", "Delete");
        select(listing, 1);
        click("Edit", "Delete");
        assertEquals(5, listing.getRowCount());
        // The zero displacement may show as the label main, whose address is 0, so both forms are
        // accepted.
        assertEquals("mrmovl 0(%ecx), %ebx", cell(listing, 1, 3).replace("main", "0"));

        JTable memory = window.splitPanel.rows.get(1).cellView.table;
        // Memory cells take hex: 0c puts 12 in the word at 0x40.
        edit(memory, 0, 1, "0c");
        assertEquals(12, window.simulation.cpu.getMemory().readWord(0x40));
        edit(window.registers.valueViews.stream().filter(p -> p.getClass() == TablePanel.class).findFirst().get().table,
                0, 1, "7");
        assertEquals(7, window.simulation.cpu.getRegisters().readByName("eax"));

        // a key held with Ctrl is the menu's shortcut and opens no editor; a plain key does
        select(listing, 1);
        // Ctrl with Backspace triggers Delete, taking 4 rows to 3... rather, it removes the
        // selected row, so the count drops from 5 to 4.
        key(listing, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_BACK_SPACE, KeyEvent.CHAR_UNDEFINED);
        assertEquals(4, listing.getRowCount());
        assertFalse(listing.isEditing());
        key(listing, 0, KeyEvent.VK_A, 'a');
        assertTrue(listing.isEditing());
        onEdt(() -> {
            listing.getCellEditor().cancelCellEditing();
            return null;
        });

        int height = listing.getRowHeight();
        // Making the text bigger and then smaller must give back the exact starting row height.
        click("View", "Make Text Bigger");
        assertTrue(listing.getRowHeight() > height);
        click("View", "Make Text Smaller");
        assertEquals(height, listing.getRowHeight());
    }
}

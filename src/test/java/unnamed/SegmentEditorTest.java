/*
 * Exercises SegmentEditor, which loads an assembly or machine file into a ByteMemory and presents
 * it as regions of editable rows: the instruction listing first, then data regions. Each test
 * loads a resource, edits cells through the region table models or writes memory directly, and
 * then checks both the row text and the bytes. The constructor registers the shared UndoManager
 * before any load, so the undoable edits a test makes are captured and undo and redo replay them
 * newest first. The last test saves and reloads into fresh memory to check that the file rebuilds
 * the same bytes and rows.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.undo.UndoManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SegmentEditorTest {
    /**
     * 64 KiB, which covers the 0x110 bytes compared in the save round trip.
     */
    ByteMemory memory = new ByteMemory(0x10000);
    SegmentEditor program = new SegmentEditor(memory, new InstructionSet());
    UndoManager undo = new UndoManager();

    SegmentEditorTest() {
        program.addUndoableEditListener(undo);
    }

    /**
     * load takes a path string, so the class-path resource is turned into one.
     */
    static String file(String name) {
        return SegmentEditorTest.class.getResource("/" + name).getPath();
    }

    /**
     * Joins the cells with '|', reducing DataValue cells to their long value, so a whole row
     * compares as one string, e.g. a listing row gives address, bytes, label, instruction and
     * comment.
     */
    static String row(DataTable table, int r) {
        StringBuilder s = new StringBuilder();
        for (int c = 0; c < table.getColumnCount(); c++) {
            Object v = table.getValueAt(r, c);
            s.append(c == 0 ? "" : "|").append(v instanceof DataValue ? ((DataValue) v).longValue() : v);
        }
        return s.toString();
    }

    byte[] bytes(int address, int length) throws InvalidAddressException {
        return memory.readBytes(address, length);
    }

    ListingTableModel listing() {
        return (ListingTableModel) program.getRegions().get(0);
    }

    /**
     * Edits column 3 as the table UI would: set the cell's text, then hand that cell back to
     * setValueAt. Text that can't be assembled throws LabelException from one of these calls.
     */
    void editAsm(int r, String text) {
        CellValue cell = (CellValue) listing().getValueAt(r, 3);
        cell.setValue(text);
        listing().setValueAt(cell, r, 3);
    }

    @Test
    void loadsAssemblyAndListsEveryLine() throws Exception {
        program.load(file("prog.s"));
        assertEquals(3, program.getRegions().size());
        DataTable data = program.getRegions().get(1);
        assertInstanceOf(DataRegion.class, data);
        assertEquals(0x100, program.getRegions().get(2).getFirstAddress());
        // Addresses are decimal and each row starts where the previous one's bytes end, e.g. the
        // 6-byte irmovl at 0 puts the next row at 6.
        assertEquals("0|30f400010000|init|irmovl Stack, %esp|set up stack", row(listing(), 0));
        assertEquals("6|30f320000000||irmovl array, %ebx|", row(listing(), 1));
        assertEquals("12|500304000000||mrmovl 0x4(%ebx), %eax|", row(listing(), 2));
        assertEquals("18|8018000000||call Sum|", row(listing(), 3));
        // Row 4 is at 23, after the 5-byte call at 18, so it is one byte long and Sum starts at
        // 24.
        assertEquals("24|6000|Sum|addl %eax, %eax|", row(listing(), 5));
        assertEquals(7, listing().getRowCount());
        // A data row shows the value as a signed number and the directive in hex, so 0xfffffffd
        // lists as -3.
        assertEquals("32|13|.long 0xd|array|", row(data, 0));
        assertEquals("36|-3|.long 0xfffffffd||second", row(data, 1));
        assertEquals("40|258|.word 0x102||", row(data, 2));
        assertEquals("42|7|.byte 0x7||", row(data, 3));
        // Values are stored little-endian: 13 as 0d 00 00 00 and 0x102 as 02 01, followed by the 7
        // at 42.
        assertArrayEquals(new byte[] { 0x0d, 0, 0, 0, -3, -1, -1, -1, 2, 1, 7 }, bytes(32, 11));
        assertFalse(program.isModified());
        assertTrue(program.canSave());
    }

    @Test
    void loadedProgramRuns() throws Exception {
        program.load(file("prog.s"));
        Cpu cpu = new Cpu("Cpu", memory);
        SimulatorException end = CpuTest.runToEnd(cpu);
        assertInstanceOf(HaltException.class, end);
        // ebx is array (32), so mrmovl 0x4(%ebx) loads the -3 at 36 and addl in Sum doubles it to
        // -6. The halt at 23 ends the run.
        assertEquals(23, end.address);
        assertEquals(-6, cpu.getRegisters().readByName("eax"));
        assertEquals(0x100, cpu.getRegisters().readByName("esp"));
    }

    @Test
    void loadsMachineFileAsInstructions() throws Exception {
        program.load(file("prog.machine"));
        // The machine file is listed by decoding its bytes back into instruction text, and a
        // second region starts at 0x10.
        assertEquals(2, program.getRegions().size());
        assertEquals("6|6000||addl %eax, %eax|", row(listing(), 1));
        assertEquals("8|00||halt|", row(listing(), 2));
        assertEquals(0x10, program.getRegions().get(1).getFirstAddress());
        assertEquals(0x0d, bytes(0x10, 1)[0]);   // an undecodable byte is listed, not overwritten
        assertFalse(program.canSave());
    }

    @Test
    void asmEditMovesFollowingLinesAndUndoes() throws Exception {
        program.load(file("prog.s"));
        byte[] before = bytes(0, 48);
        editAsm(2, "rrmovl %ebx, %eax");
        // Replacing the 6-byte mrmovl with a 2-byte rrmovl moves every later row up by 4, so the
        // call goes from 18 to 14 and Sum from 24 to 20.
        assertEquals("12|2030||rrmovl %ebx, %eax|", row(listing(), 2));
        assertEquals(14, listing().getValueAt(3, 0));
        assertEquals("20|6000|Sum|addl %eax, %eax|", row(listing(), 5));
        assertArrayEquals(new byte[] { 0x20, 0x30, (byte) 0x80, 0x18, 0, 0, 0, 0 }, bytes(12, 8));
        assertArrayEquals(new byte[4], bytes(23, 4));   // the old tail is cleared
        // The undo name gives the edited row's address in hex.
        assertEquals("Undo Instruction Change at 0xc\n", undo.getUndoPresentationName());
        undo.undo();
        assertArrayEquals(before, bytes(0, 48));
        assertEquals("12|500304000000||mrmovl 0x4(%ebx), %eax|", row(listing(), 2));
        assertEquals("24|6000|Sum|addl %eax, %eax|", row(listing(), 5));
        undo.redo();
        assertEquals("12|2030||rrmovl %ebx, %eax|", row(listing(), 2));

        // Text that doesn't parse and a jump to an unknown label are both refused. Neither changes
        // the row or adds an undo step, so the last step is still the edit at 0xc.
        LabelException refused = assertThrows(LabelException.class, () -> editAsm(1, "movl %eax"));
        assertEquals("Not an instruction: movl %eax", refused.getMessage());
        assertThrows(LabelException.class, () -> editAsm(1, "jmp Nowhere"));
        assertEquals("irmovl array, %ebx", listing().getValueAt(1, 3).toString());
        assertEquals("Undo Instruction Change at 0xc\n", undo.getUndoPresentationName());
    }

    @Test
    void extensionSpellingsAssembleAndList() throws Exception {
        program.load(file("prog.s"));
        String[] texts = { "rmmovl %eax, 0x8(,%ecx,4)", "mrmovl 0x8(,%ecx,2), %eax", "iaddl $0x3, %edx",
            "call *%eax", "call *0x10(,%ebx,4), %esi", "jmp 0x4(,%edx,1)", "jmp *Sum(,%eax,4)", "leave" };
        String[] bytes = { "4401", "5201", "c0f2", "88", "8c63", "e1f2", "ecf0", "d0" };
        // Each text is assembled into row 1 and must list back unchanged, with its bytes beginning
        // with the expected leading bytes.
        for (int i = 0; i < texts.length; i++) {
            editAsm(1, texts[i]);
            assertEquals(texts[i], listing().getValueAt(1, 3).toString());
            assertTrue(listing().getValueAt(1, 1).toString().startsWith(bytes[i]), texts[i]);
        }
    }

    @Test
    void labelCommentAndDataEditsUndo() throws Exception {
        program.load(file("prog.s"));
        LabelCell label = (LabelCell) listing().getValueAt(0, 2);
        // Setting the label to one already used, or to that name with a leading space, throws
        // LabelException.
        assertThrows(LabelException.class, () -> label.setValue("Sum"));
        assertThrows(LabelException.class, () -> label.setValue(" Sum"));
        label.setValue("start");
        listing().setValueAt(label, 0, 2);
        listing().setValueAt("first", 0, 4);
        DataTable data = program.getRegions().get(1);
        Set<Integer> rows = new HashSet<>();
        data.addObserver((o, e) -> {
            if (e instanceof ChangeEvent && ((ChangeEvent) e).getType() == ChangeType.WRITE_BY_USER)
                ((ChangeEvent) e).getChanges().forEach(c -> rows.add(c.row));
        });
        // Writing 99 through the table reports only row 0 as a user write.
        data.setValueAt(new DataValue(99), 0, 1);
        assertEquals(Set.of(0), rows);
        // Column 3 of a data row is its label, and Sum is already taken.
        assertThrows(LabelException.class, () -> data.setValueAt("Sum", 1, 3));
        assertEquals("0|30f400010000|start|irmovl Stack, %esp|first", row(listing(), 0));
        assertEquals("32|99|.long 0x63|array|", row(data, 0));
        assertEquals(99, bytes(32, 1)[0]);

        // Undo reverses the data write, then the comment and then the label, so redo reapplies the
        // label and the address book again maps start rather than init.
        undo.undo();
        assertEquals("32|13|.long 0xd|array|", row(data, 0));
        assertEquals(13, bytes(32, 1)[0]);
        undo.undo();
        undo.undo();
        assertEquals("0|30f400010000|init|irmovl Stack, %esp|set up stack", row(listing(), 0));
        assertEquals(0, program.getAddressBook().findAddress("init"));
        undo.redo();
        assertEquals("start", listing().getValueAt(0, 2).toString());

        rows.clear();
        // The added line becomes row 4, the first after the .byte at 42, and is reported as a user
        // write.
        data.addSegment(DataLine.fromRaw(program, 43, 9, 1, "", ""));
        assertEquals(Set.of(4), rows);
        memory.writeWord(40, 0x09080706);   // a word over a .word and a .byte line
        // Little-endian 0x09080706 at 40 puts 06 07 in the .word and 08 in the .byte at 42, which
        // the row now shows.
        assertEquals("42|8|.byte 0x8||", row(data, 3));
    }

    @Test
    void insertAndDeleteRowsShiftAndUndo() throws Exception {
        program.load(file("prog.s"));
        byte[] before = bytes(0, 32);
        listing().insertRows(1);   // above row 1
        listing().insertRows(3);   // below the old row 1
        // Each insert adds a one-byte nop (0x10): the irmovl moves to 7 and the second nop is at
        // 13, and Sum moves from 24 to 26.
        assertEquals("6|10||nop|", row(listing(), 1));
        assertEquals("13|10||nop|", row(listing(), 3));
        assertEquals("26|6000|Sum|addl %eax, %eax|", row(listing(), 7));
        assertEquals(0x10, bytes(6, 1)[0]);
        // Deleting row 0 removes the 6-byte irmovl, so the nop at 6 moves to 0.
        listing().deleteRows(0);
        assertEquals("0|10||nop|", row(listing(), 0));
        assertEquals("Undo Delete Row 0", undo.getUndoPresentationName());
        // Three undos reverse the delete and both inserts, restoring the bytes and the 7 rows.
        undo.undo();
        undo.undo();
        undo.undo();
        assertArrayEquals(before, bytes(0, 32));
        assertEquals(7, listing().getRowCount());
        assertEquals("24|6000|Sum|addl %eax, %eax|", row(listing(), 5));
        undo.redo();
        assertEquals("6|10||nop|", row(listing(), 1));

        // the label of a deleted line goes, the one of the line moving into its place stays
        LabelCell label = (LabelCell) listing().getValueAt(5, 2);
        label.setValue("End");
        listing().setValueAt(label, 5, 2);
        listing().deleteRows(5);
        // Assembling call Sum works only because Sum stayed when its row moved into the deleted
        // place.
        editAsm(4, "call Sum");
        assertEquals("call Sum", listing().getValueAt(4, 3).toString());
        assertNull(program.getAddressBook().findAddress("End"));

        // A fresh, empty DataRegion accepts an insert at row 0.
        DataTable empty = new DataRegion(program);
        assertTrue(empty.insertRows(0));
        assertEquals(1, empty.getRowCount());
    }

    @Test
    void modifiedFlagAndSaveLoadRoundTrip(@TempDir Path dir) throws Exception {
        program.load(file("prog.s"));
        int[] notices = { 0 };
        program.addListener(() -> notices[0]++);
        editAsm(4, "nop");
        listing().setValueAt("stop", 4, 4);
        assertTrue(program.isModified());
        // Two edits give one notice and the save gives a second, so the listener is not called
        // once per edit.
        assertEquals(1, notices[0]);

        String saved = dir.resolve("out.s").toString();
        program.save(saved);
        assertFalse(program.isModified());
        assertEquals(2, notices[0]);

        ByteMemory other = new ByteMemory(0x10000);
        SegmentEditor reloaded = new SegmentEditor(other, new InstructionSet());
        // The file is reloaded into fresh memory with a new editor, and the bytes and every region
        // row must match.
        reloaded.load(saved);
        assertArrayEquals(memory.readBytes(0, 0x110), other.readBytes(0, 0x110));
        assertEquals(program.getRegions().size(), reloaded.getRegions().size());
        for (int i = 0; i < program.getRegions().size(); i++) {
            DataTable a = program.getRegions().get(i), b = reloaded.getRegions().get(i);
            assertEquals(a.getRowCount(), b.getRowCount());
            for (int r = 0; r < a.getRowCount(); r++)
                assertEquals(row(a, r), row(b, r));
        }
        // Row 4 keeps the nop written by editAsm and its comment after the round trip.
        assertEquals("23|10||nop|stop", row(reloaded.getRegions().get(0), 4));
    }
}

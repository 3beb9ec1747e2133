package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The instruction set: byte 0 is icode:ifun, byte 1 rA:rB, constants are 4 bytes little-endian.
 */
public class InstructionSet extends CpuCore3 {
    private final Map<Integer, String> registers = new HashMap<Integer, String>();
    private final Processor reg, none, imm, disp;

    public InstructionSet() {
        super("ISA", ByteOrder.LITTLE, null);
        String[] names = { "eax", "ecx", "edx", "ebx", "esp", "ebp", "esi", "edi" };
        for (int i = 0; i < names.length; i++)
            registers.put(i, names[i]);
        reg = new LabelledFormatter(this, 4, "%x", "%%%s", "%%%s", registers);
        none = new OperandFormatter(this, 4, "%x", "", "");
        imm = new NumberFormatter(this, 32, "%08x", "$0x%x", "%s", "$%d", "%s");
        disp = new NumberFormatter(this, 32, "%08x", "0x%x", "%s", "%d", "%s");

        String[] ops = { "addl", "subl", "andl", "xorl", "mull", "divl", "modl" };
        String[] conds = { "", "le", "l", "e", "ne", "ge", "g" };
        add(0x00, "halt", new Processor[] {}, new int[] {});
        add(0x10, "nop", new Processor[] {}, new int[] {});
        add(0x90, "ret", new Processor[] {}, new int[] {});
        add(0xD0, "leave", new Processor[] {}, new int[] {});
        for (int f = 0; f < 7; f++) {
            add(0x20 + f, f == 0 ? "rrmovl" : "cmov" + conds[f], new Processor[] { reg, reg }, new int[] { 1, 2 }, " %s", ", %s");
            add(0x60 + f, ops[f], new Processor[] { reg, reg }, new int[] { 1, 2 }, " %s", ", %s");
            add(0x70 + f, "j" + (f == 0 ? "mp" : conds[f]), new Processor[] { disp }, new int[] { 1 }, " %s");
            add(0xC0 + f, "i" + ops[f], new Processor[] { none, reg, imm }, new int[] { 3, 2 }, " %s", ", %s");
        }
        add(0x30, "irmovl", new Processor[] { none, reg, imm }, new int[] { 3, 2 }, " %s", ", %s");
        add(0x40, "rmmovl", new Processor[] { reg, reg, disp }, new int[] { 1, 3, 2 }, " %s", ", %s", "(%s)");
        add(0x50, "mrmovl", new Processor[] { reg, reg, disp }, new int[] { 3, 2, 1 }, " %s", "(%s)", ", %s");
        add(0x80, "call", new Processor[] { disp }, new int[] { 1 }, " %s");
        add(0x88, "call", new Processor[] { reg, none }, new int[] { 1 }, " *%s");
        add(0xA0, "pushl", new Processor[] { reg, none }, new int[] { 1 }, " %s");
        add(0xB0, "popl", new Processor[] { reg, none }, new int[] { 1 }, " %s");
        for (int s = 1; s <= 4; s *= 2) {
            String scaled = "(,%s," + s + ")";
            add(0x40 + s, "rmmovl", new Processor[] { reg, reg, disp }, new int[] { 1, 3, 2 }, " %s", ", %s", scaled);
            add(0x50 + s, "mrmovl", new Processor[] { reg, reg, disp }, new int[] { 3, 2, 1 }, " %s", scaled, ", %s");
            add(0x80 + s, "call", new Processor[] { reg, reg, disp }, new int[] { 3, 2, 1 }, " %s", scaled, ", %s");
            add(0x88 + s, "call", new Processor[] { reg, reg, disp }, new int[] { 3, 2, 1 }, " *%s", scaled, ", %s");
            add(0xE0 + s, "jmp", new Processor[] { none, reg, disp }, new int[] { 3, 2 }, " %s", scaled);
            add(0xE8 + s, "jmp", new Processor[] { none, reg, disp }, new int[] { 3, 2 }, " *%s", scaled);
        }
        select(0x10);
    }

    /** Adds a format: the opcode byte, then the fields; text slot i shows field shown[i] (1 = first field). */
    private void add(int opcode, String mnemonic, Processor[] fields, int[] shown, String... formats) {
        Processor[] elements = new Processor[fields.length + 1];
        elements[0] = new OpcodeMatcher(this, 8, "%02x", mnemonic, mnemonic);
        System.arraycopy(fields, 0, elements, 1, fields.length);
        int[] at = new int[shown.length + 1];
        System.arraycopy(shown, 0, at, 1, shown.length);
        String[] form = new String[formats.length + 1];
        form[0] = "%s";
        System.arraycopy(formats, 0, form, 1, formats.length);
        addElement(opcode, new CompositeElement(this, elements, at, form, at, form));
    }
}

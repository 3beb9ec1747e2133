/*
 * Builds the instruction table. Each add call puts an 8-bit opcode matcher showing the mnemonic in
 * front of the operand fields, then registers the composite format under its opcode byte. Operands
 * are 4-bit register nibbles named from the eight-entry map, 4-bit nibbles that print nothing, and
 * 32-bit constants. A family loop adds seven function codes per opcode group, a scale loop adds
 * the scaled forms, and select makes nop the default.
 */
package unnamed;

import java.util.HashMap;
import java.util.Map;

/**
 * The instruction set: byte 0 is icode:ifun, byte 1 rA:rB, constants are 4 bytes little-endian.
 */
public class InstructionSet extends InstructionSetBase {
    private final Map<Integer, String> registers = new HashMap<Integer, String>();
    private final FormatElement reg, none, imm, disp;

    public InstructionSet() {
        super("ISA", ByteOrder.LITTLE, null);
        String[] names = { "eax", "ecx", "edx", "ebx", "esp", "ebp", "esi", "edi" };
        for (int i = 0; i < names.length; i++)
            registers.put(i, names[i]);
        // "%%%s" formats as a percent sign followed by the name, so register 3 prints as %ebx.
        reg = new LabelledFormatter(this, 4, "%x", "%%%s", "%%%s", registers);
        none = new OperandFormatter(this, 4, "%x", "", "");
        imm = new NumberFormatter(this, 32, "%08x", "$0x%x", "%s", "$%d", "%s");
        disp = new NumberFormatter(this, 32, "%08x", "0x%x", "%s", "%d", "%s");

        String[] ops = { "addl", "subl", "andl", "xorl", "mull", "divl", "modl" };
        String[] conds = { "", "le", "l", "e", "ne", "ge", "g" };
        add(0x00, "halt", new FormatElement[] {}, new int[] {});
        add(0x10, "nop", new FormatElement[] {}, new int[] {});
        add(0x90, "ret", new FormatElement[] {}, new int[] {});
        add(0xD0, "leave", new FormatElement[] {}, new int[] {});
        // f = 0 gives rrmovl and jmp, and other values take the condition suffix, so 0x23 is cmove
        // and 0x74 is jne; shown {1, 2} prints rA then rB, as in rrmovl %eax, %ecx.
        for (int f = 0; f < 7; f++) {
            add(0x20 + f, f == 0 ? "rrmovl" : "cmov" + conds[f], new FormatElement[] { reg, reg }, new int[] { 1, 2 }, " %s", ", %s");
            add(0x60 + f, ops[f], new FormatElement[] { reg, reg }, new int[] { 1, 2 }, " %s", ", %s");
            add(0x70 + f, "j" + (f == 0 ? "mp" : conds[f]), new FormatElement[] { disp }, new int[] { 1 }, " %s");
            // The immediate forms print the constant, field 3, before the register in field 2;
            // field 1 is never shown.
            add(0xC0 + f, "i" + ops[f], new FormatElement[] { none, reg, imm }, new int[] { 3, 2 }, " %s", ", %s");
        }
        add(0x30, "irmovl", new FormatElement[] { none, reg, imm }, new int[] { 3, 2 }, " %s", ", %s");
        // Slots print fields 1, 3 and 2, giving rmmovl %eax, D(%ebx) with D the displacement;
        // mrmovl prints D(%ebx), %eax.
        add(0x40, "rmmovl", new FormatElement[] { reg, reg, disp }, new int[] { 1, 3, 2 }, " %s", ", %s", "(%s)");
        add(0x50, "mrmovl", new FormatElement[] { reg, reg, disp }, new int[] { 3, 2, 1 }, " %s", "(%s)", ", %s");
        add(0x80, "call", new FormatElement[] { disp }, new int[] { 1 }, " %s");
        add(0x88, "call", new FormatElement[] { reg, none }, new int[] { 1 }, " *%s");
        add(0xA0, "pushl", new FormatElement[] { reg, none }, new int[] { 1 }, " %s");
        add(0xB0, "popl", new FormatElement[] { reg, none }, new int[] { 1 }, " %s");
        // s runs 1, 2, 4 and is added to the function code, so 0x42 is an rmmovl printed with
        // (,%ebx,2) in place of (%ebx).
        for (int s = 1; s <= 4; s *= 2) {
            String scaled = "(,%s," + s + ")";
            add(0x40 + s, "rmmovl", new FormatElement[] { reg, reg, disp }, new int[] { 1, 3, 2 }, " %s", ", %s", scaled);
            add(0x50 + s, "mrmovl", new FormatElement[] { reg, reg, disp }, new int[] { 3, 2, 1 }, " %s", scaled, ", %s");
            add(0x80 + s, "call", new FormatElement[] { reg, reg, disp }, new int[] { 3, 2, 1 }, " %s", scaled, ", %s");
            add(0x88 + s, "call", new FormatElement[] { reg, reg, disp }, new int[] { 3, 2, 1 }, " *%s", scaled, ", %s");
            add(0xE0 + s, "jmp", new FormatElement[] { none, reg, disp }, new int[] { 3, 2 }, " %s", scaled);
            add(0xE8 + s, "jmp", new FormatElement[] { none, reg, disp }, new int[] { 3, 2 }, " *%s", scaled);
        }
        select(0x10);
    }

    /** Adds a format: the opcode byte, then the fields; text slot i shows field shown[i] (1 = first field). */
    private void add(int opcode, String mnemonic, FormatElement[] fields, int[] shown, String... formats) {
        // The opcode matcher becomes element 0, so the numbers in shown match element indices.
        // at[0] stays 0 and form[0] is %s, so slot 0 prints the mnemonic first. The same index and
        // format arrays serve both print styles.
        FormatElement[] elements = new FormatElement[fields.length + 1];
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

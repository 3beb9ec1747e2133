package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CpuTest {
    /** Writes the hex bytes at address 0 of a fresh memory. */
    static ByteMemory memoryOf(String hex) throws InvalidAddressException {
        ByteMemory memory = new ByteMemory(0x10000);
        hex = hex.replaceAll("\\s", "");
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++)
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        memory.writeBytes(0, bytes);
        return memory;
    }

    static SimulatorException runToEnd(SimulatorBase cpu) {
        cpu.setProgramCounter(0);
        return assertThrows(SimulatorException.class, cpu::run);
    }

    static final String PROGRAM =
        "30f4 00010000" // 000: irmovl $0x100, %esp
      + "30f0 05000000" // 006: irmovl $5, %eax
      + "30f3 03000000" // 00c: irmovl $3, %ebx
      + "2001"          // 012: rrmovl %eax, %ecx
      + "6131"          // 014: subl %ebx, %ecx
      + "73 40000000"   // 016: je 0x40 (not taken)
      + "74 20000000"   // 01b: jne 0x20 (taken)
      + "80 30000000"   // 020: call 0x30
      + "a01f"          // 025: pushl %ecx
      + "b02f"          // 027: popl %edx
      + "00"            // 029: halt
      + "00000000 0000" // 02a
      + "4016 80000000" // 030: rmmovl %ecx, 0x80(%esi)
      + "5076 80000000" // 036: mrmovl 0x80(%esi), %edi
      + "90"            // 03c: ret
      + "000000"
      + "00";           // 040: halt

    @Test
    void runsProgramToHalt() throws Exception {
        Cpu cpu = new Cpu("Cpu", memoryOf(PROGRAM));
        SimulatorException end = runToEnd(cpu);
        assertInstanceOf(HaltException.class, end);
        assertEquals(0x29, end.address);
        RegisterBank r = cpu.getRegisters();
        assertEquals(5, r.readByName("eax"));
        assertEquals(2, r.readByName("ecx"));
        assertEquals(2, r.readByName("edx"));
        assertEquals(3, r.readByName("ebx"));
        assertEquals(0x100, r.readByName("esp"));
        assertEquals(2, r.readByName("edi"));
        assertEquals(2, cpu.getMemory().readWord(0x80));
    }

    @Test
    void callThroughRegisterIsTwoBytesAndScaledCallSix() throws Exception {
        Cpu cpu = new Cpu("Cpu", memoryOf(
            "30f4 00010000"       // 000: irmovl $0x100, %esp
          + "30f0 03000000"       // 006: irmovl $3, %eax
          + "30f2 20000000"       // 00c: irmovl $0x20, %edx
          + "882f"                // 012: call *%edx
          + "8163 30000000"       // 014: call 0x30(%ebx), return address to %esi
          + "00 0000000000"       // 01a: halt
          + "6000 90"             // 020: addl %eax, %eax; ret
          + "00000000000000000000000000"
          + "10 00"));            // 030: nop; halt
        SimulatorException end = runToEnd(cpu);
        assertInstanceOf(HaltException.class, end);
        assertEquals(0x31, end.address);
        assertEquals(6, cpu.getRegisters().readByName("eax"));
        assertEquals(0x1a, cpu.getRegisters().readByName("esi"));
        assertEquals(0x100, cpu.getRegisters().readByName("esp"));
    }

    @Test
    void invalidInstructionAndAddressCarryTheInstructionAddress() throws Exception {
        SimulatorException end = runToEnd(new Cpu("Cpu", memoryOf("1010 f0")));
        assertInstanceOf(InvalidInstructionException.class, end);
        assertEquals(2, end.address);

        end = runToEnd(new Cpu("Cpu", memoryOf("10 5006 00000200")));
        assertInstanceOf(InvalidAddressException.class, end);
        assertEquals(1, end.address);
    }
}

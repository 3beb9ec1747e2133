package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class InstructionStageTest {
    static final String EXTENDED =
        "30f3 02000000" // 000: irmovl $2, %ebx
      + "c0f3 05000000" // 006: iaddl $5, %ebx
      + "30f0 0b000000" // 00c: irmovl $11, %eax
      + "4403 40000000" // 012: rmmovl %eax, 0x40(,%ebx,4)
      + "5423 40000000" // 018: mrmovl 0x40(,%ebx,4), %edx
      + "8163 29000000" // 01e: call 0x29(,%ebx,1), %esi
      + "f0"            // 024: (invalid, not reached)
      + "00"            // 025: halt
      + "0000 00000000 00000000"
      + "e2f3 17000000"; // 030: jmp 0x17(,%ebx,2)

    static final String INVALID =
        "10"            // 000: nop
      + "e0f3 00000000"; // 001: computed jump with scale 0 (invalid)

    /** Checks the result of EXTENDED and returns the committed cycle and instruction counts. */
    static int[] checkExtended(SimulatorBase cpu) throws Exception {
        SimulatorException end = CpuTest.runToEnd(cpu);
        assertInstanceOf(HaltException.class, end);
        assertEquals(0x25, end.address);
        RegisterBank r = cpu.getRegisters();
        assertEquals(11, r.readByName("eax"));
        assertEquals(7, r.readByName("ebx"));
        assertEquals(11, r.readByName("edx"));
        assertEquals(0x24, r.readByName("esi"));
        assertEquals(11, cpu.getMemory().readWord(0x5c));
        RegisterBank clock = cpu.getRegisterFiles().get(0);
        return new int[] { clock.readByName("cCnt"), clock.readByName("iCnt") };
    }

    static void checkInvalid(SimulatorBase cpu) {
        SimulatorException end = CpuTest.runToEnd(cpu);
        assertInstanceOf(InvalidInstructionException.class, end);
        assertEquals(1, end.address);
    }

    @Test
    void runsExtendedProgramOneCyclePerInstruction() throws Exception {
        // 8 instructions; the halting one's counts stay pending
        assertArrayEquals(new int[] { 7, 7 },
            checkExtended(new InstructionStage("InstructionStage", CpuTest.memoryOf(EXTENDED))));
    }

    @Test
    void invalidInstructionCarriesItsAddress() throws Exception {
        checkInvalid(new InstructionStage("InstructionStage", CpuTest.memoryOf(INVALID)));
    }
}

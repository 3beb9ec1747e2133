package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class CpuInstructionTest {
    @Test
    void runsExtendedProgramWithStalls() throws Exception {
        // 22 cycles, 8 instructions; the halting cycle's counts stay pending
        assertArrayEquals(new int[] { 21, 7 }, InstructionStageTest.checkExtended(
            new CpuInstruction("CpuInstruction", CpuTest.memoryOf(InstructionStageTest.EXTENDED))));
    }

    @Test
    void stallsOnLoadUseAndResolvesTakenJump() throws Exception {
        CpuInstruction cpu = new CpuInstruction("CpuInstruction", CpuTest.memoryOf(
            "30f1 40000000"   // 000: irmovl $0x40, %ecx
          + "30f0 09000000"   // 006: irmovl $9, %eax
          + "4001 00000000"   // 00c: rmmovl %eax, 0(%ecx)
          + "5021 00000000"   // 012: mrmovl 0(%ecx), %edx
          + "6020"            // 018: addl %edx, %eax
          + "74 26000000"     // 01a: jne 0x26 (taken, predicted not taken)
          + "c0f0 64000000"   // 01f: iaddl $100, %eax (skipped)
          + "00"              // 025: halt (not reached)
          + "2003"            // 026: rrmovl %eax, %ebx
          + "00"));           // 028: halt
        SimulatorException end = CpuTest.runToEnd(cpu);
        assertInstanceOf(HaltException.class, end);
        assertEquals(0x28, end.address);
        RegisterBank r = cpu.getRegisters();
        assertEquals(18, r.readByName("eax"));
        assertEquals(18, r.readByName("ebx"));
        assertEquals(9, r.readByName("edx"));
        assertEquals(9, cpu.getMemory().readWord(0x40));
    }

    @Test
    void invalidInstructionCarriesItsAddress() throws Exception {
        InstructionStageTest.checkInvalid(
            new CpuInstruction("CpuInstruction", CpuTest.memoryOf(InstructionStageTest.INVALID)));
    }
}

package unnamed;

import static org.junit.jupiter.api.Assertions.*;
import static unnamed.CpuTest.memoryOf;
import static unnamed.CpuTest.runToEnd;

import org.junit.jupiter.api.Test;

class BaseSetCpuTest {
    /** Straight-line code: every register is read at least four instructions after it is written. */
    static final String SPACED =
        "30f0 07000000" // 000: irmovl $7, %eax
      + "30f3 03000000" // 006: irmovl $3, %ebx
      + "30f6 00010000" // 00c: irmovl $0x100, %esi
      + "10"            // 012: nop
      + "2001"          // 013: rrmovl %eax, %ecx
      + "2007"          // 015: rrmovl %eax, %edi
      + "6430"          // 017: mull %ebx, %eax
      + "10"            // 019: nop
      + "6531"          // 01a: divl %ebx, %ecx
      + "6637"          // 01c: modl %ebx, %edi
      + "4006 00000000" // 01e: rmmovl %eax, 0(%esi)
      + "5026 00000000" // 024: mrmovl 0(%esi), %edx
      + "00";           // 02a: halt

    /** Each fresh value is read as rA (the operand CpuCore2 stalls for), call and ret. */
    static final String STALLS =
        "30f0 07000000" // 000: irmovl $7, %eax
      + "30f6 fa000000" // 006: irmovl $250, %esi
      + "30f3 03000000" // 00c: irmovl $3, %ebx
      + "30f4 00010000" // 012: irmovl $0x100, %esp
      + "6430"          // 018: mull %ebx, %eax       (waits for ebx)
      + "80 30000000"   // 01a: call 0x30
      + "2001"          // 01f: rrmovl %eax, %ecx
      + "00"            // 021: halt
      + "0000 00000000 00000000 00000000"
      + "6506"          // 030: divl %eax, %esi       (waits for eax)
      + "6660"          // 032: modl %esi, %eax       (waits for esi)
      + "90";           // 034: ret

    /** The run's cycle and instruction counts, the halting cycle's still pending. */
    static void assertCounts(SimulatorBase cpu, long cycles, long instructions) {
        RegisterBank clock = cpu.getRegisterFiles().get(0);
        assertEquals(cycles, clock.getRegister("cCnt").getValueAt(0, 1));
        assertEquals(instructions, clock.getRegister("iCnt").getValueAt(0, 1));
    }

    static void assertHaltsAt(int address, SimulatorBase cpu) {
        SimulatorException end = runToEnd(cpu);
        assertInstanceOf(HaltException.class, end);
        assertEquals(address, end.address);
    }

    @Test
    void cpuCoreRunsSpacedStraightLineCode() throws Exception {
        CpuCore cpu = new CpuCore("CpuCore", memoryOf(SPACED));
        assertHaltsAt(0x2a, cpu);
        RegisterBank r = cpu.getRegisters();
        assertEquals(21, r.readByName("eax"));
        assertEquals(2, r.readByName("ecx"));
        assertEquals(1, r.readByName("edi"));
        assertEquals(21, r.readByName("edx"));
        assertEquals(21, cpu.getMemory().readWord(0x100));
        // halt, fetched in cycle 13, leaves write-back in cycle 17; the two nops are not counted
        assertCounts(cpu, 17, 11);
    }

    @Test
    void cpuCoreFollowsJumpsAndCalls() throws Exception {
        CpuCore cpu = new CpuCore("CpuCore", memoryOf(
              "70 10000000"     // 000: jmp 0x10
            + "00 00000000 00000000 0000" // 005: halt
            + "30f4 00010000"   // 010: irmovl $0x100, %esp
            + "101010"          // 016: nop; nop; nop
            + "80 30000000"     // 019: call 0x30
            + "00 00000000 00000000 00000000 00000000 00" // 01e: halt
            + "30f0 07000000"   // 030: irmovl $7, %eax
            + "00"));           // 036: halt
        assertHaltsAt(0x36, cpu);
        assertEquals(7, cpu.getRegisters().readByName("eax"));
        assertEquals(0xfc, cpu.getRegisters().readByName("esp"));
        assertEquals(0x1e, cpu.getMemory().readWord(0xfc));
    }

    @Test
    void cpuCore2StallsForOperandsAndReturns() throws Exception {
        SimulatorBase[] cpus = {
            new CpuCore2("CpuCore2", memoryOf(STALLS)), new ProcessorCycle("ProcessorCycle", memoryOf(STALLS)) };
        for (SimulatorBase cpu : cpus) {
            assertHaltsAt(0x21, cpu);
            RegisterBank r = cpu.getRegisters();
            assertEquals(10, r.readByName("eax")); // 21 % 11
            assertEquals(10, r.readByName("ecx"));
            assertEquals(11, r.readByName("esi")); // 250 / 21
            assertEquals(0x100, r.readByName("esp"));
            assertEquals(0x1f, cpu.getMemory().readWord(0xfc));
        }
        // 11 instructions + 4 cycles to fill + 2 stalls each for mull and divl, 3 for modl, 3 for ret
        assertCounts(cpus[0], 25, 11);
        assertCounts(cpus[1], 11, 11);

        String hazards =
              "30f3 40000000"   // 000: irmovl $0x40, %ebx
            + "5003 00000000"   // 006: mrmovl 0(%ebx), %eax  (waits for ebx as rB)
            + "2002"            // 00c: rrmovl %eax, %edx     (waits for the load)
            + "30f6 03000000"   // 00e: irmovl $3, %esi
            + "6036"            // 014: addl %ebx, %esi       (waits for esi as rB)
            + "73 30000000"     // 016: je 0x30 (not taken)
            + "00 00000000 00000000 00000000 00000000 00000000" // 01b: halt
            + "30f5 63000000"   // 030: irmovl $99, %ebp
            + "00 00000000 00000000 00" // 036: halt
            + "05000000";       // 040: .long 5
        cpus = new SimulatorBase[] {
            new CpuCore2("CpuCore2", memoryOf(hazards)), new ProcessorCycle("ProcessorCycle", memoryOf(hazards)) };
        for (SimulatorBase cpu : cpus) {
            assertHaltsAt(0x1b, cpu);
            RegisterBank r = cpu.getRegisters();
            assertEquals(5, r.readByName("eax"));
            assertEquals(5, r.readByName("edx"));
            assertEquals(0x43, r.readByName("esi"));
            assertEquals(0, r.readByName("ebp"));
        }
    }

    @Test
    void processorCycleRunsJumpsCallsAndStack() throws Exception {
        ProcessorCycle cpu = new ProcessorCycle("ProcessorCycle", memoryOf(CpuTest.PROGRAM));
        assertHaltsAt(0x29, cpu);
        RegisterBank r = cpu.getRegisters();
        assertEquals(2, r.readByName("ecx"));
        assertEquals(2, r.readByName("edx"));
        assertEquals(2, r.readByName("edi"));
        assertEquals(0x100, r.readByName("esp"));
        assertEquals(2, cpu.getMemory().readWord(0x80));
        assertCounts(cpu, 14, 14);
    }

    @Test
    void baseSetCpusRefuseTheExtension() throws Exception {
        String program =
            "30f0 05000000" // 000: irmovl $5, %eax
          + "c0f0 01000000"; // 006: iaddl $1, %eax (extension)
        SimulatorBase[] cpus = { new CpuCore("CpuCore", memoryOf(program)),
            new CpuCore2("CpuCore2", memoryOf(program)), new ProcessorCycle("ProcessorCycle", memoryOf(program)) };
        for (SimulatorBase cpu : cpus) {
            SimulatorException end = runToEnd(cpu);
            assertInstanceOf(InvalidInstructionException.class, end, cpu.getTitle());
            assertEquals(6, end.address, cpu.getTitle());
        }
    }
}

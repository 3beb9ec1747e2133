package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** The two forwarding pipelines, CpuPipeline and InstructionStepper, on the same programs. */
class PipelinedCpuTest {
    static PipelineProcessor cpu(String name, String hex) throws InvalidAddressException {
        ByteMemory memory = CpuTest.memoryOf(hex);
        return name.equals("CpuPipeline") ? new CpuPipeline(name, memory)
            : new InstructionStepper(name, memory);
    }

    @ParameterizedTest
    @ValueSource(strings = { "CpuPipeline", "InstructionStepper" })
    void runsImmediateAndScaledInstructions(String name) throws Exception {
        PipelineProcessor cpu = cpu(name,
              "30f1 08000000"   // 000: irmovl $8, %ecx
            + "c0f1 04000000"   // 006: iaddl $4, %ecx
            + "4411 00010000"   // 00c: rmmovl %ecx, 0x100(,%ecx,4)
            + "5401 00010000"   // 012: mrmovl 0x100(,%ecx,4), %eax
            + "00");            // 018: halt
        SimulatorException end = CpuTest.runToEnd(cpu);
        assertInstanceOf(HaltException.class, end);
        assertEquals(0x18, end.address);
        assertEquals(12, cpu.getRegisters().readByName("ecx"));
        assertEquals(12, cpu.getRegisters().readByName("eax"));
        assertEquals(12, cpu.getMemory().readWord(0x130));
        // No stalls: instruction i is in write-back in cycle i + 5, so halt ends cycle 9;
        // the committed counters cover cycles 1-8 and the four instructions written back in 5-8.
        RegisterBank clock = cpu.getRegisterFiles().get(0);
        assertEquals(8, clock.readByName("cCnt"));
        assertEquals(4, clock.readByName("iCnt"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "CpuPipeline", "InstructionStepper" })
    void stallsOnLoadUseAndRecoversFromMispredictedJump(String name) throws Exception {
        PipelineProcessor cpu = cpu(name,
              "30f2 28000000"   // 000: irmovl $0x28, %edx
            + "30f1 02000000"   // 006: irmovl $2, %ecx
            + "5062 00000000"   // 00c: loop: mrmovl 0(%edx), %esi
            + "6006"            // 012: addl %eax, %esi
            + "2060"            // 014: rrmovl %esi, %eax
            + "c0f2 04000000"   // 016: iaddl $4, %edx
            + "c1f1 01000000"   // 01c: isubl $1, %ecx
            + "74 0c000000"     // 022: jne loop (predicted taken; not taken the second time)
            + "00"              // 027: halt
            + "05000000 07000000 64000000"); // 028: .long 5, 7, 100
        SimulatorException end = CpuTest.runToEnd(cpu);
        assertInstanceOf(HaltException.class, end);
        assertEquals(0x27, end.address);
        RegisterBank r = cpu.getRegisters();
        assertEquals(12, r.readByName("eax"));
        assertEquals(12, r.readByName("esi"));
        assertEquals(0, r.readByName("ecx"));
        assertEquals(0x30, r.readByName("edx"));
    }

    @ParameterizedTest
    @ValueSource(strings = { "CpuPipeline", "InstructionStepper" })
    void invalidInstructionCarriesItsAddress(String name) throws Exception {
        // 000: nop; 001: iaddl with function code 7 (there is none)
        SimulatorException end = CpuTest.runToEnd(cpu(name, "10 c7f0 00000000"));
        assertInstanceOf(InvalidInstructionException.class, end);
        assertEquals(1, end.address);
    }

    @ParameterizedTest
    @ValueSource(strings = { "CpuPipeline", "InstructionStepper" })
    void fetchOrNeededLoadOutsideMemoryIsAnInvalidAddress(String name) throws Exception {
        // 000: irmovl $1, %eax; 006: jmp 0x100000; 00b: halt
        SimulatorException end = CpuTest.runToEnd(cpu(name, "30f0 01000000 70 00001000 00"));
        assertInstanceOf(InvalidAddressException.class, end);
        assertEquals(0x100000, end.address);
        // 000: irmovl $0x100000, %ecx; 006: mrmovl 0(%ecx), %eax; 00c: addl %eax, %eax; 00e: halt
        end = CpuTest.runToEnd(cpu(name, "30f1 00001000 5001 00000000 6000 00"));
        assertInstanceOf(InvalidAddressException.class, end);
        assertEquals(6, end.address);
        // 000: irmovl $0x100000, %esp; 006: popl %eax; 008: addl %eax, %eax; 00a: halt
        end = CpuTest.runToEnd(cpu(name, "30f4 00001000 b00f 6000 00"));
        assertInstanceOf(InvalidAddressException.class, end);
        assertEquals(6, end.address);
    }
}

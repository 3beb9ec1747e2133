/*
 * Simulates a five-stage pipelined processor over a MemoryDevice, where each stage reads the
 * latched outputs of the stage before it and writes the inputs of the next. onReset fetches and
 * predicts the next PC, onStart decodes and reads operands with forwarding, onStop runs the ALU
 * and evaluates conditions, onHalt performs memory access, and executeInstruction writes registers
 * back and raises the exception for the retiring status. detectHazards sets stall and bubble flags
 * on the stage latches, and computeNextPc picks the fetch address from later stages' latches.
 * Status 1 lets an instruction proceed, 2 is an address fault, 3 an invalid instruction and 4 a
 * halt; register number 15 means no register.
 */
package unnamed;

public class InstructionStepper
	extends CpuBase
{
	public InstructionStepper (String name, MemoryDevice memory) {
		super(name, memory);
	}
	
	@Override
	protected void step ()
		throws InvalidInstructionException, InvalidAddressException, HaltException, TimingException, ImplementationException
	{
		stepParallel();
	}
	
	@Override
	protected void  detectHazards ()
		throws TimingException
	{
		// A code 7 instruction in execute whose condition just evaluated to 0 was fetched past on
		// its predicted constant target (see selectNextPc), so the younger work is discarded by
		// bubbling both the decode and execute latches.
		if (executeOutputs.iCd.get() == 7 && memoryInputs.cnd.get() == 0) {
			
			decodeOutputs.bubble = true;
			executeOutputs.bubble = true;
			
		} else if (
			(executeInputs.srcA.get() != 15 && executeInputs.srcA.get() == executeOutputs.dstM.get()) ||
			(executeInputs.srcB.get() != 15 && executeInputs.srcB.get() == executeOutputs.dstM.get())
		) {
			
			// Load-use hazard: the instruction being decoded reads a register that the instruction
			// in execute only gets from memory, which readOperand cannot forward yet. Fetch and
			// decode hold for a cycle and execute receives a bubble. Example: a code 5 load into
			// register 2 followed by a code 6 reading register 2 waits one cycle.
			fetchOutputs.stall = true;
			decodeOutputs.stall = true;
			executeOutputs.bubble = true;
		
		} else if (ConditionUtil.hasRegisterTarget(decodeOutputs.iCd.get(), decodeOutputs.iFn.get())) {
			
			// The decoded instruction's next PC is a register value, which computeNextPc takes
			// from executeOutputs.valA, so fetch holds and decode gets a bubble until that value
			// reaches execute.
			fetchOutputs.stall = true;
			decodeOutputs.bubble = true;
		
		} else if (
			decodeOutputs.iCd.get() == 14 || ConditionUtil.hasPendingTarget(decodeOutputs.iCd.get(), decodeOutputs.iFn.get()) ||
			executeOutputs.iCd.get() == 14 || ConditionUtil.hasPendingTarget(executeOutputs.iCd.get(), executeOutputs.iFn.get())
		) {
			
			fetchOutputs.stall = true;
			decodeOutputs.bubble = true;
		
		} else if (
			decodeOutputs.iCd.get()  ==  9 || executeOutputs.iCd.get()  ==  9 || memoryOutputs.iCd.get()  ==  9
		) {
			
			// Code 9 gets its next PC from memory, which computeNextPc reads from
			// writebackOutputs.valM, so fetch stays held while such an instruction is anywhere
			// from decode to memory.
			fetchOutputs.stall = true;
			decodeOutputs.bubble = true;
		
		} else if (
			(memoryOutputs.iCd.get() == 8  || memoryOutputs.iCd.get() == 14) && ConditionUtil.isLateTarget(memoryOutputs.iFn.get())
		) {
			
			// Codes 8 and 14 with a late target also resolve their next PC only at writeback, so
			// one more stall is needed while they sit in the memory latch.
			fetchOutputs.stall = true;
			decodeOutputs.bubble = true;
		
		}
	}
	
	/**
	 * Chooses the fetch address by priority: a register target from execute, then the fall-through
	 * valP of a conditional code 7 whose condition failed, then computed or address targets from
	 * memory, then values loaded at writeback, and otherwise fetchOutputs.pc. Example: a code 7
	 * with function 3 and the zero flag clear gets cnd 0, so fetch resumes at its valP, five bytes
	 * past it. Function 0 is excluded because onStop always gives it cnd 1.
	 */
	protected void  computeNextPc ()
	{
		if (ConditionUtil.hasRegisterTarget(executeOutputs.iCd.get(), executeOutputs.iFn.get())) {
			
			decodeInputs.pc.set(executeOutputs.valA.get());
		
		} else if (memoryOutputs.iCd.get() == 7 && memoryOutputs.iFn.get() != 0 &&  memoryOutputs.cnd.get() == 0) {
			
			decodeInputs.pc.set(memoryOutputs.valP.get());
		
		} else if (ConditionUtil.hasComputedTarget(memoryOutputs.iCd.get(), memoryOutputs.iFn.get()) || ConditionUtil.hasAddressTarget(memoryOutputs.iCd.get(), memoryOutputs.iFn.get())) {
			
			decodeInputs.pc.set(memoryOutputs.valE.get());
		
		} else if (writebackOutputs.iCd.get() == 9 || ((writebackOutputs.iCd.get() == 8 || writebackOutputs.iCd.get() == 14) && ConditionUtil.isLateTarget(writebackOutputs.iFn.get()))) {
			
			decodeInputs.pc.set(writebackOutputs.valM.get());
		
		} else {
			
			decodeInputs.pc.set(fetchOutputs.pc.get());
		
		}
	}
	
	/**
	 * Predicts the PC after the instruction just fetched. Code 7, and code 8 with function 0, are
	 * predicted to go to their constant valC, and other valid instructions fall through to valP.
	 * Any status other than 1, including the halt status given to code 0, repeats the same pc so
	 * nothing past it is fetched.
	 */
	private void  selectNextPc ()
		throws TimingException
	{
		if (decodeInputs.stat.get() == 1) {
			switch (decodeInputs.iCd.get()) {
				case 7:
					decodeInputs.prPC.set(decodeInputs.valC.get());
					return;
					
				case 8:
					if (decodeInputs.iFn.get() == 0) {
						decodeInputs.prPC.set(decodeInputs.valC.get());
						return;
					}
					break;
				
				default:
					break;
			}
			
			decodeInputs.prPC.set(decodeInputs.valP.get());
		
		} else {
		
			decodeInputs.prPC.set(decodeInputs.pc.get());
		
		}
	}
	
	/**
	 * Fetch stage: reads the opcode byte at the chosen PC, splits it into iCd (high nibble) and
	 * iFn (low nibble), validates the pair, then decodes the register byte, the constant and the
	 * instruction length. Example: byte 0x63 gives iCd 6 and iFn 3, which is valid, with rA and rB
	 * taken from the next byte and valP = pc + 2.
	 */
	@Override
	protected void  onReset ()
		throws TimingException
	{
		try {
			computeNextPc();
			decodeInputs.iCd.set(memory.readRegisters(decodeInputs.pc.get(), 1)[0].value() >>> 4);
			decodeInputs.iFn.set(memory.readRegisters(decodeInputs.pc.get(), 1)[0].value() & 0xF);
			
			switch (decodeInputs.iCd.get()) {
				case 0:
				case 1:
				case 3:
				case 9:
				case 10:
				case 11:
				case 13:
					// Codes in this group take no function, so any nonzero iFn marks the
					// instruction invalid (status 3).
					switch (decodeInputs.iFn.get()) {
						case 0:
							decodeInputs.stat.set(1); break;
						default:
							decodeInputs.stat.set(3); break;
					} break;
				case 2:
				case 7:
					switch (decodeInputs.iFn.get()) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
							decodeInputs.stat.set(1); break;
						default:
							decodeInputs.stat.set(3); break;
					} break;
				case 4:
				case 5:
					switch (decodeInputs.iFn.get()) {
						case 0:
						case 1:
						case 2:
						case 4:
							decodeInputs.stat.set(1); break;
						default:
							decodeInputs.stat.set(3); break;
					} break;
				case 6:
				case 12:
					switch (decodeInputs.iFn.get()) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
							decodeInputs.stat.set(1); break;
						default:
							decodeInputs.stat.set(3); break;
					} break;
				case 8:
				case 14:
					{
						// Only the low three bits of iFn choose the form, leaving bit 3 free,
						// which onHalt tests for code 14. Forms 1, 2 and 4 are valid for both
						// codes, and form 0 only for code 8. Example: iFn 9 gives c = 1 and is
						// valid; iFn 8 gives c = 0, valid for code 8 but not for code 14.
						final int c = decodeInputs.iFn.get() & 7;
						
						decodeInputs.stat.set((
							c == 1 || c == 2 || c == 4 || (decodeInputs.iCd.get() == 8 && c == 0) ?
							1 : 3
						));
						
					} break;
				default:
					decodeInputs.stat.set(3); break;
			}
			
			// Operand bytes are read only for instructions that passed validation, so an invalid
			// opcode never causes reads past its first byte.
			if (decodeInputs.stat.get() == 1) {
				
				switch (decodeInputs.iCd.get()) {
					case 0:
						// Code 0 passes validation but becomes status 4 here; the switches below
						// still run for it, giving valP = pc + 1.
						decodeInputs.rA.set(0xF);
						decodeInputs.stat.set(4); break;
					case 2:
					case 4:
					case 5:
					case 6:
					case 10:
					case 11:
						decodeInputs.rA.set(memory.readRegisters(decodeInputs.pc.get() + 1, 1)[0].value() >>> 4); break;
					case 8:
						// Code 8 function 0 has no register byte, so rA is set to 15 instead of
						// being read.
						decodeInputs.rA.set(decodeInputs.iFn.get() == 0 ?
							0xF : memory.readRegisters(decodeInputs.pc.get() + 1, 1)[0].value() >>> 4); break;
					default:
						decodeInputs.rA.set(0xF); break;
				}
				
				switch (decodeInputs.iCd.get()) {
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 12:
					case 14:
						decodeInputs.rB.set(memory.readRegisters(decodeInputs.pc.get() + 1, 1)[0].value() & 0xF); break;
					case 8:
						decodeInputs.rB.set(ConditionUtil.usesLinkRegister(decodeInputs.iFn.get()) ?
							memory.readRegisters(decodeInputs.pc.get() + 1, 1)[0].value() & 0xF : 0xF); break;
					default:
						decodeInputs.rB.set(0xF); break;
				}
				
				switch (decodeInputs.iCd.get()) {
					case 3:
					case 4:
					case 5:
					case 12:
					case 14:
						// The constant follows the opcode and register bytes at pc + 2 and, with
						// valP = pc + 6, fills the four bytes before the next instruction; code 7
						// has no register byte and reads it at pc + 1.
						decodeInputs.valC.set(memory.readWordUnchecked(decodeInputs.pc.get() + 2)); break;
					case 7:
						decodeInputs.valC.set(memory.readWordUnchecked(decodeInputs.pc.get() + 1)); break;
					case 8:
						{
							final int pc = decodeInputs.pc.get();
							
							// Register-target forms of code 8 carry no constant, direct forms
							// place it at pc + 1 with no register byte, and the rest place it at
							// pc + 2.
							decodeInputs.valC.set(ConditionUtil.isRegisterTarget(decodeInputs.iFn.get()) ?
								0 : memory.readWordUnchecked(pc + (ConditionUtil.isDirect(decodeInputs.iFn.get()) ?  1 : 2)));
						} break;
					default:
						decodeInputs.valC.set(0); break;
				}
				
				switch (decodeInputs.iCd.get()) {
					case 0:
					case 1:
					case 9:
					case 13:
						decodeInputs.valP.set(decodeInputs.pc.get() + 1); break;
					case 2:
					case 6:
					case 10:
					case 11:
						decodeInputs.valP.set(decodeInputs.pc.get() + 2); break;
					case 3:
					case 4:
					case 5:
					case 12:
					case 14:
						decodeInputs.valP.set(decodeInputs.pc.get() + 6); break;
					case 7:
						decodeInputs.valP.set(decodeInputs.pc.get() + 5); break;
					case 8:
						{
							final int pc = decodeInputs.pc.get();
							
							switch (decodeInputs.iFn.get()) {
								case 0:
									decodeInputs.valP.set(pc + 5); break;
								case 8:
									decodeInputs.valP.set(pc + 2); break;
								default:
									decodeInputs.valP.set(pc + 6); break;
							}
						} break;
					default:
						// Every iCd that can reach here with status 1 appears above, so this is
						// hit only if a code is added to the validation switches without a length
						// here.
						throw new AssertionError();
				}
			}
			
		} catch (InvalidAddressException e) {
			// An opcode or operand address outside memory becomes status 2, so selectNextPc keeps
			// the pc and executeInstruction throws InvalidAddressException when it retires.
			decodeInputs.stat.set(2);
		}
		
		selectNextPc();
	}
	
	/**
	 * Returns a register value for decode, checking the newest in-flight producers first: the ALU
	 * result being computed in execute, then the load result from memory, then memory's ALU
	 * result, then writeback's load and ALU results, and only then the register file. Register 15
	 * reads as 0. dstE matches count only when cnd is 1, because executeInstruction writes dstE
	 * only then, while dstM is written regardless. Example: if register 3 is pending in both
	 * execute and writeback, the execute value is used.
	 */
	private int  readOperand (final int reg)
		throws TimingException, MemoryAccessException
	{
		if (reg == 15) {
			
			return 0;
		
		} else if (reg == executeOutputs.dstE.get() && memoryInputs.cnd.get() == 1) {
			
			return memoryInputs.valE.get();
		
		} else if (reg == memoryOutputs.dstM.get()) {
			
			return writebackInputs.valM.get();
		
		} else if (reg == memoryOutputs.dstE.get() && memoryOutputs.cnd.get() == 1) {
			
			return memoryOutputs.valE.get();
		
		} else if (reg == writebackOutputs.dstM.get()) {
			
			return writebackOutputs.valM.get();
		
		} else if (reg == writebackOutputs.dstE.get() && writebackOutputs.cnd.get() == 1) {
			
			return writebackOutputs.valE.get();
		
		} else {
			
			return state.readValue(reg);
		
		}
	}
	
	/**
	 * Decode stage: copies fields into execute's latch, maps iCd to source and destination
	 * registers, and reads both sources through readOperand. Example: code 11 reads register 4 as
	 * both sources, writes the adjusted register 4 through dstE, and writes the loaded word into
	 * rA through dstM.
	 */
	@Override
	protected void  onStart ()
		throws TimingException
	{
		executeInputs.stat.set(decodeOutputs.stat.get());
		executeInputs.icode.set(decodeOutputs.iCd.get());
		executeInputs.ifun.set(decodeOutputs.iFn.get());
		executeInputs.constant.set(decodeOutputs.valC.get());
		executeInputs.nextPC.set(decodeOutputs.valP.get());
		
		if (decodeOutputs.stat.get() == 1) {
			try {
				
				switch (decodeOutputs.iCd.get()) {
					case 2:
					case 4:
					case 6:
					case 10:
						executeInputs.srcA.set(decodeOutputs.rA.get()); break;
					case 8:
						executeInputs.srcA.set(decodeOutputs.iFn.get() == 8 ? decodeOutputs.rA.get() : 15); break;
					case 9:
					case 11:
					case 13:
						executeInputs.srcA.set(4); break;
					default:
						executeInputs.srcA.set(0xF); break;
				}
				
				switch (decodeOutputs.iCd.get()) {
					case 4:
					case 5:
					case 6:
					case 12:
					case 14:
						executeInputs.srcB.set(decodeOutputs.rB.get()); break;
					case 8:
						executeInputs.srcB.set(ConditionUtil.usesLinkRegister(decodeOutputs.iFn.get()) ? decodeOutputs.rB.get() : 4); break;
					case 9:
					case 10:
					case 11:
					case 13:
						executeInputs.srcB.set(4); break;
					default:
						executeInputs.srcB.set(0xF); break;
				}
				
				switch (decodeOutputs.iCd.get()) {
					case 2:
					case 3:
					case 6:
					case 12:
						executeInputs.dstE.set(decodeOutputs.rB.get()); break;
					case 8:
						executeInputs.dstE.set(ConditionUtil.usesLinkRegister(decodeOutputs.iFn.get()) ? decodeOutputs.rA.get() : 4); break;
					case 9:
					case 10:
					case 11:
					case 13:
						executeInputs.dstE.set(4); break;
					default:
						executeInputs.dstE.set(15); break;
				}
				
				switch (decodeOutputs.iCd.get()) {
					case 5:
					case 11:
						executeInputs.dstM.set(decodeOutputs.rA.get()); break;
					case 13:
						executeInputs.dstM.set(5); break;
					default:
						executeInputs.dstM.set(15); break;
				}
			
				try {
					executeInputs.valA.set(readOperand(executeInputs.srcA.get()));
					executeInputs.valB.set(readOperand(executeInputs.srcB.get()));
				
				} catch (final MemoryAccessException e) {
					// A register read failure is reported as status 3 by the outer catch instead
					// of propagating.
					throw new InvalidInstructionException(this, e);
				}
			
			} catch (InvalidInstructionException e) {
				executeInputs.stat.set(3);
			}
		}
		
		// An instruction whose status is not 1 gets all register numbers cleared to 15, so hazard
		// checks and forwarding treat it as touching no register.
		if (executeInputs.stat.get() != 1) {
			
			executeInputs.srcA.set(15);
			executeInputs.srcB.set(15);
			executeInputs.dstE.set(15);
			executeInputs.dstM.set(15);
		}
	}
	
	/**
	 * Execute stage: chooses ALU operands and the operation from iCd, computes valE and overflow,
	 * updates flags for codes 6 and 12, and stores the condition result in memoryInputs.cnd.
	 */
	@Override
	protected void  onStop ()
		throws TimingException
	{
		memoryInputs.stat.set(executeOutputs.stat.get());
		memoryInputs.iCd.set(executeOutputs.iCd.get());
		memoryInputs.iFn.set(executeOutputs.iFn.get());
		memoryInputs.valC.set(executeOutputs.valC.get());
		memoryInputs.valA.set(executeOutputs.valA.get());
		memoryInputs.dstE.set(executeOutputs.dstE.get());
		memoryInputs.dstM.set(executeOutputs.dstM.get());
		memoryInputs.valP.set(executeOutputs.valP.get());
		
		if (executeOutputs.stat.get() == 1) {
			
			final int  rhs;
			switch(executeOutputs.iCd.get()) {
				case 2:
				case 6:
					rhs = executeOutputs.valA.get(); break;
				case 3:
				case 4:
				case 5:
				case 12:
				case 14:
					rhs = executeOutputs.valC.get(); break;
				case 8:
						if (!ConditionUtil.usesLinkRegister(executeOutputs.iFn.get())) {
							// Code 8 without the link register subtracts Integer.BYTES from
							// register 4 (valB) under the add operation; the memory stage then
							// writes valP at that address.
							rhs = -Integer.BYTES; break;
						} else if (executeOutputs.iFn.get() == 8) {
							rhs =  0; break;
						} else {
							rhs = executeOutputs.valC.get(); break;
						}
				case 9:
				case 11:
					// Codes 9 and 11 add Integer.BYTES to register 4 and code 10 subtracts it. The
					// memory stage reads at the old value valA for 9 and 11 and writes at the new
					// value valE for 10.
					rhs = Integer.BYTES; break;
				case 10:
					rhs = -Integer.BYTES; break;
				default:
					rhs = 0; break;
			}
			
			final int  lhs;
			switch(executeOutputs.iCd.get()) {
				case 4:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 14:
					lhs = executeOutputs.valB.get(); break;
				default:
					lhs = 0; break;
			}
			
			int aluOp, setFlags;
			switch(executeOutputs.iCd.get()) {
				case 4:
				case 5:
				case 8:
				case 14:
					// Only the low three bits pick the operation, matching the forms validated in
					// onReset: forms 0 and 1 add, 2 computes lhs*2+rhs and 4 computes lhs*4+rhs.
					// Example: lhs 3 and rhs 10 with form 4 gives 22.
					switch (executeOutputs.iFn.get() & 7) {
						case 0:
						case 1:
							aluOp = 0; break; /* add */
						case 2:
							aluOp = 7; break; /* shladd1 */
						case 4:
							aluOp = 8; break; /* shladd2 */
						default:
							aluOp = 0; break;
					}
					
					setFlags = 0; break;
					
				case 6:
				case 12:
					// For codes 6 and 12, iFn is itself the ALU operation, and validation limits
					// it to 0 through 6.
					aluOp = executeOutputs.iFn.get();
					setFlags = 1; break;
					
				default:
					aluOp = 0;
					setFlags = 0; break;
			}
			
			int overflow;
			switch(aluOp) {
				case 0:
					memoryInputs.valE.set(lhs + rhs);
					// Signed addition overflows only when both operands share a sign and the
					// result's sign differs. Example: 0x7FFFFFFF + 1 wraps to Integer.MIN_VALUE
					// and sets overflow.
					overflow = (lhs < 0) == (rhs < 0) &&
						(memoryInputs.valE.get() < 0) != (lhs < 0) ? 1 : 0;
					break;
					
				case 1:
					memoryInputs.valE.set(lhs - rhs);
					// Subtraction overflows when the operands differ in sign and the result's sign
					// differs from lhs. Example: Integer.MIN_VALUE - 1 wraps to 0x7FFFFFFF.
					overflow = (lhs < 0) != (rhs < 0) &&
						(memoryInputs.valE.get() < 0) != (lhs < 0) ? 1 : 0;
					break;
					
				case 2:
					memoryInputs.valE.set(lhs & rhs);
					overflow = 0;
					break;
					
				case 3:
					memoryInputs.valE.set(lhs ^ rhs);
					overflow = 0;
					break;
					
				case 4:
					{
						int x = lhs * rhs;
						
						memoryInputs.valE.set(x);
						// Overflow is detected by dividing the product back. Example: 0x10000 *
						// 0x10000 wraps to 0, and 0 / 0x10000 is not 0x10000, so overflow is 1.
						overflow = lhs != 0 && x / lhs != rhs ? 1 : 0;
					} break;
					
				case 5:
					// A zero divisor returns lhs unchanged and sets overflow, instead of letting
					// Java throw ArithmeticException.
					memoryInputs.valE.set(rhs == 0 ? lhs : lhs / rhs);
					overflow = rhs == 0 ? 1 : 0;
					break;
					
				case 6:
					memoryInputs.valE.set(rhs == 0 ? lhs : lhs % rhs);
					overflow = rhs == 0 ? 1 : 0;
					break;
					
				case 7:
					memoryInputs.valE.set((lhs << 1) + rhs);
					overflow = (lhs < 0) == (rhs < 0) &&
						(memoryInputs.valE.get() < 0) != (lhs < 0) ? 1 : 0;
					break;
					
				case 8:
					memoryInputs.valE.set((lhs << 2) + rhs);
					overflow = (lhs < 0) == (rhs < 0) &&
						(memoryInputs.valE.get() < 0) != (lhs < 0) ? 1 : 0;
					break;
					
				default:
					overflow = 0; break;
			}
			
			/* flag bits: 0x100 zero, 0x10 sign, 1 overflow */
			if (setFlags != 0) {
				pcInputs.cc.set(
					((memoryInputs.valE.get() == 0) ? 0x100 : 0) |
					((memoryInputs.valE.get() < 0) ? 0x10 : 0) |
					(overflow != 0 ? 1 : 0)
				);
			} else {
				// Instructions that set no flags carry the previous flags forward unchanged.
				pcInputs.cc.set(pcOutputs.cc.get());
			}
			
			/* Condition */
			int taken;
			switch(executeOutputs.iCd.get()) {
				case 2:
				case 7:
					// Conditions test pcOutputs.cc, the flags latched from earlier instructions,
					// not the value just placed in pcInputs.cc.
					final boolean z = (pcOutputs.cc.get() & 0x100) != 0;
					final boolean s = (pcOutputs.cc.get() & 0x10) != 0;
					final boolean v = (pcOutputs.cc.get() & 1) != 0;
					
					switch (executeOutputs.iFn.get()) {
						case 0: /* n */
							taken = 1;
							break;
						case 1: /* le */
							// Signed comparisons use sign xor overflow. Example: s = 1 and v = 0
							// makes lt and le taken, and ge and gt not taken.
							taken = (z | (s ^ v)) ? 1 : 0;
							break;
						case 2: /* lt */
							taken = (s ^ v) ? 1 : 0;
							break;
						case 3: /* eq */
							taken = z ? 1 : 0;
							break;
						case 4: /* ne */
							taken = z ? 0 : 1;
							break;
						case 5: /* ge */
							taken = (s ^ v) ? 0 : 1;
							break;
						case 6: /* gt */
							taken = ((s ^ v) ? 0 : 1) & (z ? 0 : 1);
							break;
						default:
							throw new AssertionError();
					}
					break;
				default:
					// Unconditional instructions always get cnd 1, which lets their dstE be
					// forwarded and written back.
					taken = 1;
					break;
			}
			
			memoryInputs.cnd.set(taken != 0 ? 1 : 0);
			
		} else {
			// A faulting instruction gets cnd 0, so neither readOperand nor executeInstruction
			// uses its valE.
			memoryInputs.cnd.set(0);
		}
	}
	
	/**
	 * Memory stage: copies fields to the writeback latch, performs stores before loads, and fills
	 * valM. For link-register forms of code 8 it also replaces valE with valP.
	 */
	@Override
	protected void  onHalt ()
	{
		writebackInputs.iCd.set(memoryOutputs.iCd.get());
		writebackInputs.iFn.set(memoryOutputs.iFn.get());
		writebackInputs.cnd.set(memoryOutputs.cnd.get());
		writebackInputs.valE.set(memoryOutputs.valE.get());
		writebackInputs.dstE.set(memoryOutputs.dstE.get());
		writebackInputs.dstM.set(memoryOutputs.dstM.get());
		writebackInputs.valP.set(memoryOutputs.valP.get());
		
		if (memoryOutputs.stat.get() == 1) {
			try {
				switch(memoryOutputs.iCd.get()) {
					case 4:
					case 10:
						// Codes 4 and 10 store valA at the address valE computed in execute.
						memory.writeWord(memoryOutputs.valE.get(), memoryOutputs.valA.get());
						break;
						
					case 8:
						if (!ConditionUtil.usesLinkRegister(memoryOutputs.iFn.get())) {
							memory.writeWord(memoryOutputs.valE.get(), memoryOutputs.valP.get());
						}
						break;
						
					default:
						break;
				}
				
				switch(memoryOutputs.iCd.get()) {
					case 5:
						writebackInputs.valM.set(memory.readWord(memoryOutputs.valE.get()));
						break;
						
					case 8:
						if (ConditionUtil.isDirect(memoryOutputs.iFn.get())) {
							memory.writeWord(memoryOutputs.valE.get(), memoryOutputs.valP.get());
						
						} else if (ConditionUtil.isRegisterTarget(memoryOutputs.iFn.get())) {
							writebackInputs.valM.set(memoryOutputs.valA.get());
						
						} else if (ConditionUtil.usesLinkRegister(memoryOutputs.iFn.get())) {
							// Link-register forms of code 8 send the return address valP to dstE
							// (which decode set to rA). valM gets the jump target: the computed
							// address itself for address targets, or otherwise the word loaded
							// from it.
							writebackInputs.valE.set(memoryOutputs.valP.get());
							writebackInputs.valM.set(
								ConditionUtil.isAddressTarget(memoryOutputs.iFn.get()) ?
								memoryOutputs.valE.get() : memory.readWord(memoryOutputs.valE.get())
							);
						}
						break;
						
					case 9:
					case 11:
					case 13:
						writebackInputs.valM.set(memory.readWord(memoryOutputs.valA.get()));
						break;
					
					case 14:
						// Bit 3 of iFn decides whether code 14 passes the computed address through
						// (0) or loads the word at it (8).
						switch (memoryOutputs.iFn.get() & 8) {
							case 0:
								writebackInputs.valM.set(memoryOutputs.valE.get());
								break;
							case 8:
								writebackInputs.valM.set(memory.readWord(memoryOutputs.valE.get()));
								break;
							default:
								break;
						}
						break;
						
					default:
						break;
				}
				
				writebackInputs.stat.set(memoryOutputs.stat.get());
			
			} catch (InvalidAddressException e) {
				// A faulting access becomes status 2 with valM cleared, so executeInstruction
				// writes nothing and throws.
				writebackInputs.stat.set(2);
				writebackInputs.valM.set(0);
			}
		
		} else {
			writebackInputs.stat.set(memoryOutputs.stat.get());
		}
	}
	
	/**
	 * Writeback stage: commits dstE (only when cnd is 1) and then dstM to the register file,
	 * copies the status into fetchInputs, and turns status 2, 3 and 4 into
	 * InvalidAddressException, InvalidInstructionException and HaltException.
	 */
	@Override
	protected void  executeInstruction ()
		throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException
	{
		if (writebackOutputs.stat.get() == 1) {
			try {
				try {
					if (writebackOutputs.dstE.get() != 15 && writebackOutputs.cnd.get() == 1) {
						state.writeValue(writebackOutputs.dstE.get(), writebackOutputs.valE.get());
					}
					
					// dstM is written after dstE, so when both name the same register the memory
					// value wins. Example: code 11 with rA = 4 leaves register 4 holding the
					// loaded word rather than the adjusted pointer.
					if (writebackOutputs.dstM.get() != 15) {
						state.writeValue(writebackOutputs.dstM.get(), writebackOutputs.valM.get());
					}
					
					fetchInputs.stat.set(writebackOutputs.stat.get());
				
				} catch (final MemoryAccessException e) {
					throw new InvalidInstructionException(this, e);
				}
			
			} catch (final InvalidInstructionException e) {
				// A failed register-file write retires as status 3.
				fetchInputs.stat.set(3);
			}
			
		} else {
			fetchInputs.stat.set(writebackOutputs.stat.get());
		}
		
		// The exceptions are raised only after any writes, and status 1 returns normally.
		if (fetchInputs.stat.get() == 2) {
			throw new InvalidAddressException();
		}
		if (fetchInputs.stat.get() == 3) {
			throw new InvalidInstructionException(this);
		}
		if (fetchInputs.stat.get() == 4) {
			throw new HaltException(this);
		}
	}
}

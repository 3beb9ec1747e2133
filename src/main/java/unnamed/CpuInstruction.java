/*
 * Simulates a five-stage pipelined CPU by filling inherited latch fields one stage at a time.
 * onReset fetches and decodes instruction bytes into decodeInputs. onStart reads the register file
 * into executeInputs, and onStop runs the ALU and condition logic into memoryInputs. onHalt
 * performs memory accesses into writebackInputs, and executeInstruction commits register writes
 * and turns a non-normal status into an exception. detectHazards sets stall and bubble flags, and
 * selectPc chooses the fetch address from whichever later stage already knows the target. A status
 * of 1 marks a normal instruction, while 2, 3 and 4 end in an address, instruction or halt
 * exception.
 */
package unnamed;

/**
 * A pipelined CPU.
 */
public class CpuInstruction extends CpuBase
{
	/**
	 * Create a new CPU.
	 *
	 * @param id The ID to use.
	 * @param memory The memory to be attached to this CPU.
	 */
	public CpuInstruction(String id, MemoryDevice memory) {
		super(id, memory);
	}

	@Override
	protected void step() throws InvalidInstructionException, InvalidAddressException, HaltException, TimingException, ImplementationException
	{
		// Delegates the whole cycle to the inherited stepParallel; the overridden stage hooks in
		// this class supply the behaviour.
		stepParallel();
	}

	// Whether a later pipeline stage still has to write the given register
	private boolean hasPendingWrite(int reg)
	{
		// Register 0xF means no register, so it is excluded; otherwise it would match the 0xF
		// placeholders that every stage without a destination carries. For example, srcA 3 with
		// memoryOutputs.dstM 3 returns true until that write leaves writeback.
		return reg != 0xF && (
			executeOutputs.dstE.get() == reg || executeOutputs.dstM.get() == reg ||
			memoryOutputs.dstE.get() == reg || memoryOutputs.dstM.get() == reg ||
			writebackOutputs.dstE.get() == reg || writebackOutputs.dstM.get() == reg);
	}

	@Override
	protected void detectHazards() throws TimingException
	{
		// Only the first matching branch applies, so a data hazard takes priority over every
		// control hazard. The sources are the ones onStart just chose. Stalling fetch and decode
		// while bubbling execute holds the reader in place until the writer commits.
		if (hasPendingWrite(executeInputs.srcA.get()) || hasPendingWrite(executeInputs.srcB.get())) {
			// Wait for the pending register write
			fetchOutputs.stall = true;
			decodeOutputs.stall = true;
			executeOutputs.bubble = true;
		}
		else if (decodeOutputs.iCd.get() == 7 && decodeOutputs.iFn.get() != 0) {
			// Conditional jump in decode
			fetchOutputs.stall = true;
			decodeOutputs.bubble = true;
		}
		else if (executeOutputs.iCd.get() == 7 && executeOutputs.iFn.get() != 0) {
			// Conditional jump in execute
			fetchOutputs.stall = true;
			decodeOutputs.bubble = true;
			executeOutputs.bubble = true;
		}
		else if (ConditionUtil.hasRegisterTarget(decodeOutputs.iCd.get(), decodeOutputs.iFn.get())) {
			fetchOutputs.stall = true;
			decodeOutputs.bubble = true;
		}
		else if (decodeOutputs.iCd.get() == 14 || ConditionUtil.hasPendingTarget(decodeOutputs.iCd.get(), decodeOutputs.iFn.get()) ||
				executeOutputs.iCd.get() == 14 || ConditionUtil.hasPendingTarget(executeOutputs.iCd.get(), executeOutputs.iFn.get())) {
			fetchOutputs.stall = true;
			decodeOutputs.bubble = true;
		}
		else if (decodeOutputs.iCd.get() == 9 || executeOutputs.iCd.get() == 9 || memoryOutputs.iCd.get() == 9) {
			fetchOutputs.stall = true;
			decodeOutputs.bubble = true;
		}
		else if ((memoryOutputs.iCd.get() == 8 || memoryOutputs.iCd.get() == 14) && ConditionUtil.isLateTarget(memoryOutputs.iFn.get())) {
			fetchOutputs.stall = true;
			decodeOutputs.bubble = true;
		}
	}

	protected void selectPc()
	{
		// Checks go from execute toward writeback, and only the first match sets the PC. When none
		// matches, the address in fetchOutputs.pc is used unchanged.
		if (ConditionUtil.hasRegisterTarget(executeOutputs.iCd.get(), executeOutputs.iFn.get())) {
			// Jump to a register value
			decodeInputs.pc.set(executeOutputs.valA.get());
		}
		else if (memoryOutputs.iCd.get() == 7 && memoryOutputs.iFn.get() != 0 && memoryOutputs.cnd.get() == 1) {
			// Conditional jump taken
			decodeInputs.pc.set(memoryOutputs.valC.get());
		}
		else if (memoryOutputs.iCd.get() == 7 && memoryOutputs.iFn.get() != 0 && memoryOutputs.cnd.get() == 0) {
			// Conditional jump not taken
			decodeInputs.pc.set(memoryOutputs.valP.get());
		}
		else if (ConditionUtil.hasComputedTarget(memoryOutputs.iCd.get(), memoryOutputs.iFn.get())) {
			// Jump to a computed address
			decodeInputs.pc.set(memoryOutputs.valE.get());
		}
		else if (ConditionUtil.hasAddressTarget(memoryOutputs.iCd.get(), memoryOutputs.iFn.get())) {
			// Jump to a computed address
			decodeInputs.pc.set(memoryOutputs.valE.get());
		}
		else if (writebackOutputs.iCd.get() == 9 ||
				((writebackOutputs.iCd.get() == 8 || writebackOutputs.iCd.get() == 14) && ConditionUtil.isLateTarget(writebackOutputs.iFn.get()))) {
			// Pull target out of write stage
			decodeInputs.pc.set(writebackOutputs.valM.get());
		}
		else {
			decodeInputs.pc.set(fetchOutputs.pc.get());
		}
	}

	private void fetchNext() throws TimingException
	{
		// Predicts the next address from a valid instruction. Only icode 7 or 8 with ifun 0 jumps
		// straight to valC; for example, icode 7 ifun 0 at 100 with valC 200 predicts 200, while
		// ifun 3 predicts valP 105. A failed fetch retries its own address.
		if (decodeInputs.stat.get() == 1) {
			// Predict the next PC of a valid instruction
			switch (decodeInputs.iCd.get()) {
			case 7:
			case 8:
				if (decodeInputs.iFn.get() == 0) {
					// Continue at the constant target
					decodeInputs.prPC.set(decodeInputs.valC.get());
					return;
				}
				break;
			}
			// Continue with next instruction
			decodeInputs.prPC.set(decodeInputs.valP.get());
		}
		else {
			// Retry instruction at same address
			decodeInputs.prPC.set(decodeInputs.pc.get());
		}
	}

	@Override
	protected void onReset() throws TimingException
	{
		// Acts as the fetch stage, and selectPc must run first because every read below uses
		// decodeInputs.pc.
		try {
			selectPc();
			// The first byte holds the icode in its high nibble and the ifun in its low nibble;
			// byte 0x73 gives icode 7 and ifun 3.
			decodeInputs.iCd.set(memory.readRegisters(decodeInputs.pc.get(), 1)[0].value() >>> 4);
			decodeInputs.iFn.set(memory.readRegisters(decodeInputs.pc.get(), 1)[0].value() & 0xF);
			// Check for validity
			switch (decodeInputs.iCd.get()) {
			case 0x00:
			case 0x01:
			case 0x03:
			case 0x09:
			case 0x0A:
			case 0x0B:
			case 0x0D:
				switch (decodeInputs.iFn.get()) {
				case 0x0:
					decodeInputs.stat.set(1);
					break;
				case 0x1:
				case 0x2:
				case 0x3:
				case 0x4:
				case 0x5:
				case 0x6:
				case 0x7:
				case 0x8:
				default:
					decodeInputs.stat.set(3);
					break;
				}
				break;
			case 0x02:
			case 0x07:
				switch (decodeInputs.iFn.get()) {
				case 0x0:
				case 0x1:
				case 0x2:
				case 0x3:
				case 0x4:
				case 0x5:
				case 0x6:
					decodeInputs.stat.set(1);
					break;
				case 0x7:
				case 0x8:
				case 0x9:
				case 0xA:
				case 0xB:
				case 0xC:
				case 0xD:
				default:
					decodeInputs.stat.set(3);
					break;
				}
				break;
			case 0x04:
			case 0x05:
				switch (decodeInputs.iFn.get()) {
				case 0x0:
				case 0x1:
				case 0x2:
				case 0x4:
					decodeInputs.stat.set(1);
					break;
				case 0x3:
				case 0x5:
				case 0x6:
				case 0x7:
				case 0x8:
				case 0x9:
				case 0xA:
				case 0xB:
				case 0xC:
				case 0xD:
				default:
					decodeInputs.stat.set(3);
					break;
				}
				break;
			case 0x06:
			case 0x0C:
				switch (decodeInputs.iFn.get()) {
				case 0x0:
				case 0x1:
				case 0x2:
				case 0x3:
				case 0x4:
				case 0x5:
				case 0x6:
					decodeInputs.stat.set(1);
					break;
				case 0x7:
				case 0x8:
				case 0x9:
				case 0xA:
				case 0xB:
				case 0xC:
				case 0xD:
				default:
					decodeInputs.stat.set(3);
					break;
				}
				break;
			case 0x08:
			case 0x0E:
				// Only the low three bits of ifun are checked here, leaving bit 3 free; onHalt and
				// the valP length read that bit. ifun 0 is accepted only for icode 8.
				switch (decodeInputs.iFn.get() & 0x7) {
				case 0x1:
				case 0x2:
				case 0x4:
					decodeInputs.stat.set(1);
					break;
				case 0x0:
					if (decodeInputs.iCd.get() == 0x8) {
						decodeInputs.stat.set(1);
						break;
					}
					decodeInputs.stat.set(3);
					break;
				default:
					decodeInputs.stat.set(3);
					break;
				}
				break;
			default:
				decodeInputs.stat.set(3);
				break;
			}
			// Fields are parsed only for accepted instructions, so invalid ones never trigger the
			// extra memory reads.
			if (decodeInputs.stat.get() == 1) {
				// Register A
				switch (decodeInputs.iCd.get()) {
				case 0x00:
					decodeInputs.rA.set(0xF);
					// Status 4 travels down the pipeline and becomes a HaltException when it
					// reaches executeInstruction.
					decodeInputs.stat.set(4);
					break;
				case 0x02:
				case 0x04:
				case 0x05:
				case 0x06:
				case 0x0A:
				case 0x0B:
					// The byte after the opcode holds rA in its high nibble and rB in its low
					// nibble.
					decodeInputs.rA.set(memory.readRegisters(decodeInputs.pc.get() + 1, 1)[0].value() >>> 4);
					break;
				case 0x08:
					decodeInputs.rA.set(decodeInputs.iFn.get() == 0x0 ?
						0xF :
						memory.readRegisters(decodeInputs.pc.get() + 1, 1)[0].value() >>> 4);
					break;
				default:
					decodeInputs.rA.set(0xF);
					break;
				}
				// Register B
				switch (decodeInputs.iCd.get()) {
				case 0x02:
				case 0x03:
				case 0x04:
				case 0x05:
				case 0x06:
				case 0x0C:
				case 0x0E:
					decodeInputs.rB.set(memory.readRegisters(decodeInputs.pc.get() + 1, 1)[0].value() & 0xF);
					break;
				case 0x08:
					decodeInputs.rB.set(ConditionUtil.usesLinkRegister(decodeInputs.iFn.get()) ?
						memory.readRegisters(decodeInputs.pc.get() + 1, 1)[0].value() & 0xF :
						// No field
						0xF);
					break;
				default: // No field
					decodeInputs.rB.set(0xF);
					break;
				}
				// Constant
				switch (decodeInputs.iCd.get()) {
				case 0x03:
				case 0x04:
				case 0x05:
				case 0x0C:
				case 0x0E:
					// Instructions with a register byte take their word from pc+2, while icode 7
					// takes it straight after the opcode at pc+1.
					decodeInputs.valC.set(memory.readWordUnchecked(decodeInputs.pc.get() + 2));
					break;
				case 0x07:
					decodeInputs.valC.set(memory.readWordUnchecked(decodeInputs.pc.get() + 1));
					break;
				case 0x08:
					// Register-target variants carry no constant and get 0. Direct variants read
					// the word at pc+1, and others skip the register byte and read at pc+2.
					int address = decodeInputs.pc.get();
					decodeInputs.valC.set(
						ConditionUtil.isRegisterTarget(decodeInputs.iFn.get()) ? 0 :
						memory.readWordUnchecked(address + (ConditionUtil.isDirect(decodeInputs.iFn.get()) ?
						1 :
						2)));
					break;
				default:
					decodeInputs.valC.set(0);
					break;
				}
				// Address of the next instruction
				switch (decodeInputs.iCd.get()) {
				case 0x00:
				case 0x01:
				case 0x09:
				case 0x0D:
					decodeInputs.valP.set(decodeInputs.pc.get() + 1);
					break;
				case 0x02:
				case 0x06:
				case 0x0A:
				case 0x0B:
					decodeInputs.valP.set(decodeInputs.pc.get() + 2);
					break;
				case 0x07:
					decodeInputs.valP.set(decodeInputs.pc.get() + 5);
					break;
				case 0x0E:
				case 0x05:
				case 0x0C:
				case 0x03:
				case 0x04:
					decodeInputs.valP.set(decodeInputs.pc.get() + 6);
					break;
				case 0x08:
					int address = decodeInputs.pc.get();
					decodeInputs.valP.set(address + (
						decodeInputs.iFn.get() == 0 ? 5 :
						decodeInputs.iFn.get() == 8 ? 2 :
						6));
					break;
				default:
					// Each icode that passes the validity table has a case above, icode 0
					// included, so this is reached only if the two tables disagree.
					throw new AssertionError();
				}
			}
		}
		catch (InvalidAddressException e) {
			// Any unreadable byte or word marks the fetch as an address failure, and fields
			// already set may be partial.
			decodeInputs.stat.set(2);
		}
		// Runs after the catch so that a failed fetch still predicts its own address for a retry.
		fetchNext();
	}

	@Override
	protected void onStart() throws TimingException
	{
		// Acts as the decode stage. Status, codes, constant and valP are copied even for invalid
		// instructions so that they keep flowing down the pipeline.
		executeInputs.stat.set(decodeOutputs.stat.get());
		executeInputs.icode.set(decodeOutputs.iCd.get());
		executeInputs.ifun.set(decodeOutputs.iFn.get());
		executeInputs.constant.set(decodeOutputs.valC.get());
		executeInputs.nextPC.set(decodeOutputs.valP.get());
		if (decodeOutputs.stat.get() == 1) {
			try {
				switch (decodeOutputs.iCd.get()) {
				case 0x2:
				case 0x4:
				case 0x6:
				case 0xA:
					executeInputs.srcA.set(decodeOutputs.rA.get());
					break;
				case 0x8:
					executeInputs.srcA.set(decodeOutputs.iFn.get() == 0x8 ?
						decodeOutputs.rA.get() :
						// No field
						0xF);
					break;
				case 0x9:
				case 0xB:
				case 0xD:
					// Register 4 is an implicit operand for these icodes, and icode 8 without a
					// link register uses it too.
					executeInputs.srcA.set(4);
					break;
				default: // No field
					executeInputs.srcA.set(0xF);
					break;
				}
				switch (decodeOutputs.iCd.get()) {
				case 0x4:
				case 0x5:
				case 0x6:
				case 0xC:
				case 0xE:
					executeInputs.srcB.set(decodeOutputs.rB.get());
					break;
				case 0x8:
					executeInputs.srcB.set(ConditionUtil.usesLinkRegister(decodeOutputs.iFn.get()) ?
						decodeOutputs.rB.get() :
						4);
					break;
				case 0x9:
				case 0xA:
				case 0xB:
				case 0xD:
					executeInputs.srcB.set(4);
					break;
				default: // No field
					executeInputs.srcB.set(0xF);
					break;
				}
				switch (decodeOutputs.iCd.get()) {
				case 0x2:
				case 0x3:
				case 0x6:
				case 0xC:
					executeInputs.dstE.set(decodeOutputs.rB.get());
					break;
				case 0x8:
					executeInputs.dstE.set(ConditionUtil.usesLinkRegister(decodeOutputs.iFn.get()) ?
						decodeOutputs.rA.get() :
						4);
					break;
				case 0x9:
				case 0xA:
				case 0xB:
				case 0xD:
					executeInputs.dstE.set(4);
					break;
				default: // No field
					executeInputs.dstE.set(0xF);
					break;
				}
				switch (decodeOutputs.iCd.get()) {
				case 0x5:
				case 0xB:
					executeInputs.dstM.set(decodeOutputs.rA.get());
					break;
				case 0xD:
					// Register 5 is the fixed load destination for icode 0xD.
					executeInputs.dstM.set(5);
					break;
				default: // No field
					executeInputs.dstM.set(0xF);
					break;
				}
				try {
					// 0xF means no operand and reads as 0. A register-file access failure is
					// turned into status 3 by the outer catch.
					if (executeInputs.srcA.get() != 0xF) {
						executeInputs.valA.set(state.readValue(executeInputs.srcA.get()));
					}
					else {
						executeInputs.valA.set(0);
					}
					if (executeInputs.srcB.get() != 0xF) {
						executeInputs.valB.set(state.readValue(executeInputs.srcB.get()));
					}
					else {
						executeInputs.valB.set(0);
					}
				}
				catch (MemoryAccessException memEx) {
					throw new InvalidInstructionException(this, memEx);
				}
			}
			catch (InvalidInstructionException instrEx) {
				executeInputs.stat.set(3);
			}
		}
		if (executeInputs.stat.get() != 1) {
			// Clearing every register id for a non-normal instruction keeps it out of
			// hasPendingWrite and stops writeback from writing anything.
			executeInputs.srcA.set(0xF);
			executeInputs.srcB.set(0xF);
			executeInputs.dstE.set(0xF);
			executeInputs.dstM.set(0xF);
		}
	}

	@Override
	protected void onStop() throws TimingException
	{
		// Acts as the execute stage. The latch fields are forwarded first, and valE and cnd are
		// computed only for status 1.
		memoryInputs.stat.set(executeOutputs.stat.get());
		memoryInputs.iCd.set(executeOutputs.iCd.get());
		memoryInputs.iFn.set(executeOutputs.iFn.get());
		memoryInputs.valC.set(executeOutputs.valC.get());
		memoryInputs.valA.set(executeOutputs.valA.get());
		memoryInputs.dstE.set(executeOutputs.dstE.get());
		memoryInputs.dstM.set(executeOutputs.dstM.get());
		memoryInputs.valP.set(executeOutputs.valP.get());
		if (executeOutputs.stat.get() == 1) {
			int b; // Second ALU operand
			switch (executeOutputs.iCd.get()) {
			case 0x2:
			case 0x6:
				b = executeOutputs.valA.get();
				break;
			case 0x3:
			case 0x4:
			case 0x5:
			case 0xC:
			case 0xE:
				b = executeOutputs.valC.get();
				break;
			case 0x8:
				if (ConditionUtil.usesLinkRegister(executeOutputs.iFn.get())) {
					if (executeOutputs.iFn.get() == 8) {
						b = 0;
						break;
					}
					b = executeOutputs.valC.get();
					break;
				}
				// Without a link register, icode 8 computes register 4 minus 4 as its address.
				// icodes 9 and B add 4, and icode A subtracts 4.
				b = -4;
				break;
			case 0x9:
			case 0xB:
				b = 4;
				break;
			case 0xA:
				b = -4;
				break;
			default:
				b = 0;
				break;
			}
			int a; // First ALU operand
			switch (executeOutputs.iCd.get()) {
			case 0x4:
			case 0x5:
			case 0x6:
			case 0x8:
			case 0x9:
			case 0xA:
			case 0xB:
			case 0xC:
			case 0xE:
				a = executeOutputs.valB.get();
				break;
			default:
				a = 0;
				break;
			}
			int op; // ALU operation
			boolean flags; // Update flags
			// For icodes 6 and C, ifun is used directly as the ALU operation, limited to 0 through
			// 6 by the fetch table. For 4, 5, 8 and E, ifun bits 2 and 1 select a scaled add; for
			// example, a 10, b 3 and ifun 2 give 23.
			switch (executeOutputs.iCd.get()) {
			case 0x2:
			case 0x3:
			case 0x9:
			case 0xA:
			case 0xB:
				op = 0;
				flags = false;
				break;
			case 0x4:
			case 0x5:
			case 0x8:
			case 0xE:
				flags = false;
				switch (executeOutputs.iFn.get() & 0x7) {
				case 0x1:
				case 0x0:
				default:
					op = 0;
					break;
				case 0x4: // A*4 + B
					op = 8;
					break;
				case 0x2: // A*2 + B
					op = 7;
					break;
				}
				break;
			case 0x6:
			case 0xC:
				op = executeOutputs.iFn.get();
				flags = true;
				break;
			default:
				op = 0;
				flags = false;
				break;
			}
			boolean v; // Overflow flag
			// Addition overflows when both operands share a sign and the result's sign differs;
			// 0x7FFFFFFF + 1 sets v. Subtraction checks operands of differing signs,
			// multiplication checks result / a != b (65536 * 65536 gives 0, so v is set), and
			// division or remainder by zero returns a with v set.
			switch (op) {
			case 0x0: // A + B
				memoryInputs.valE.set(a + b);
				v = (a < 0) == (b < 0) &&
					(memoryInputs.valE.get() < 0) != (a < 0);
				break;
			case 0x1: // A - B
				memoryInputs.valE.set(a - b);
				v = (a < 0) != (b < 0) &&
					(memoryInputs.valE.get() < 0) != (a < 0);
				break;
			case 0x2: // A & B
				memoryInputs.valE.set(a & b);
				v = false;
				break;
			case 0x3: // A ^ B
				memoryInputs.valE.set(a ^ b);
				v = false;
				break;
			case 0x4: // A * B
				int result = a * b;
				memoryInputs.valE.set(result);
				v = a != 0 && (result / a) != b;
				break;
			case 0x5: // A / B
				memoryInputs.valE.set(b == 0 ? a : a / b);
				v = b == 0;
				break;
			case 0x6: // A % B
				memoryInputs.valE.set(b == 0 ? a : a % b);
				v = b == 0;
				break;
			case 0x7: // A*2 + B
				memoryInputs.valE.set((a << 1) + b);
				v = (a < 0) == (b < 0) &&
					(memoryInputs.valE.get() < 0) != (a < 0);
				break;
			case 0x8: // A*4 + B
				memoryInputs.valE.set((a << 2) + b);
				v = (a < 0) == (b < 0) &&
					(memoryInputs.valE.get() < 0) != (a < 0);
				break;
			default:
				v = false;
				break;
			}
			// Flags
			if (flags) {
				// Packs zero into 0x100, sign into 0x010 and overflow into 0x001; a valE of -5
				// gives 0x010. Instructions that do not set flags carry the previous codes
				// forward.
				pcInputs.cc.set(
					(memoryInputs.valE.get() == 0 ? 0x100 : 0) | (memoryInputs.valE.get() < 0 ? 0x010 : 0) |
					(v ? 1 : 0));
			}
			else {
				pcInputs.cc.set(pcOutputs.cc.get());
			}
			// Condition flag
			boolean result; // Condition result
			// Conditions test pcOutputs.cc, the latched codes, not the ones being set in this
			// cycle. For example, sign set with overflow clear makes Less true. Non-conditional
			// icodes get cnd 1, which executeInstruction requires before writing dstE.
			switch (executeOutputs.iCd.get()) {
			case 0x2:
			case 0x7: // Conditional jump
				// Get flags
				boolean fv = (pcOutputs.cc.get() & 1) != 0;
				boolean fs = (pcOutputs.cc.get() & 0x10) != 0;
				boolean fz = (pcOutputs.cc.get() & 0x100) != 0;
				switch (executeOutputs.iFn.get()) {
				case 0x0: // Always
					result = true;
					break;
				case 0x1: // Less or equal
					result = fz |
						(fs ^ fv);
					break;
				case 0x2: // Less
					result = fs ^ fv;
					break;
				case 0x3: // Equal
					result = fz;
					break;
				case 0x4: // Not equal
					result = !fz;
					break;
				case 0x5: // Greater or equal
					result = !(fs ^ fv);
					break;
				case 0x6: // Greater
					result = !(fs ^ fv) & !fz;
					break;
				default:
					// The fetch validity table accepts only ifun 0 through 6 for icodes 2 and 7.
					throw new AssertionError();
				}
				break;
			default:
				result = true;
				break;
			}
			memoryInputs.cnd.set(result ? 1 : 0);
		}
		else {
			// Invalid
			memoryInputs.cnd.set(0);
		}
	}

	@Override
	protected void onHalt()
	{
		// Acts as the memory stage. Fields are forwarded first so that a failed access still
		// carries its codes and destinations.
		writebackInputs.iCd.set(memoryOutputs.iCd.get());
		writebackInputs.iFn.set(memoryOutputs.iFn.get());
		writebackInputs.cnd.set(memoryOutputs.cnd.get());
		writebackInputs.valE.set(memoryOutputs.valE.get());
		writebackInputs.dstE.set(memoryOutputs.dstE.get());
		writebackInputs.dstM.set(memoryOutputs.dstM.get());
		writebackInputs.valP.set(memoryOutputs.valP.get());
		if (memoryOutputs.stat.get() == 1) {
			try {
				// Write memory
				switch (memoryOutputs.iCd.get()) {
				case 0x4:
				case 0xA:
					// Stores valA at the address computed in execute.
					memory.writeWord(memoryOutputs.valE.get(), memoryOutputs.valA.get());
					break;
				case 0x8:
					if (!ConditionUtil.usesLinkRegister(memoryOutputs.iFn.get())) {
						memory.writeWord(memoryOutputs.valE.get(), memoryOutputs.valP.get());
					}
					break;
				}
				// Read memory
				switch (memoryOutputs.iCd.get()) {
				case 0x5:
					writebackInputs.valM.set(memory.readWord(memoryOutputs.valE.get()));
					break;
				case 0xB:
				case 0x9:
				case 0xD:
					// These icodes load from the address in valA rather than from the ALU result.
					writebackInputs.valM.set(memory.readWord(memoryOutputs.valA.get()));
					break;
				case 0xE:
					// ifun bit 3 chooses between loading from valE and passing valE itself on as
					// valM.
					switch (memoryOutputs.iFn.get() & 0x8) {
					case 0x0:
						writebackInputs.valM.set(memoryOutputs.valE.get());
						break;
					case 0x8:
						writebackInputs.valM.set(memory.readWord(memoryOutputs.valE.get()));
						break;
					}
					break;
				case 0x8:
					if (ConditionUtil.isDirect(memoryOutputs.iFn.get())) {
						memory.writeWord(memoryOutputs.valE.get(), memoryOutputs.valP.get());
					}
					else if (ConditionUtil.isRegisterTarget(memoryOutputs.iFn.get())) {
						writebackInputs.valM.set(memoryOutputs.valA.get());
					}
					else if (ConditionUtil.usesLinkRegister(memoryOutputs.iFn.get())) {
						// Link variants send the return address valP through valE to dstE, and
						// send the target through valM.
						writebackInputs.valE.set(memoryOutputs.valP.get());
						writebackInputs.valM.set(ConditionUtil.isAddressTarget(memoryOutputs.iFn.get()) ?
							memoryOutputs.valE.get() :
							memory.readWord(memoryOutputs.valE.get()));
					}
					break;
				}
				writebackInputs.stat.set(memoryOutputs.stat.get());
			}
			catch (InvalidAddressException e) {
				// An address failure becomes status 2, which executeInstruction raises as an
				// InvalidAddressException.
				writebackInputs.stat.set(2);
			}
		}
		else {
			writebackInputs.stat.set(memoryOutputs.stat.get());
		}
	}

	@Override
	protected void executeInstruction() throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException
	{
		// Acts as the writeback stage. dstE is written only when cnd is 1, so a failed condition
		// on icode 2 leaves its register untouched, while dstM is always written when present.
		if (writebackOutputs.stat.get() == 1) {
			try {
				// Do the actual write
				try {
					if (writebackOutputs.dstE.get() != 0xF && writebackOutputs.cnd.get() == 1) {
						state.writeValue(writebackOutputs.dstE.get(), writebackOutputs.valE.get());
					}
					if (writebackOutputs.dstM.get() != 0xF) {
						state.writeValue(writebackOutputs.dstM.get(), writebackOutputs.valM.get());
					}
					fetchInputs.stat.set(writebackOutputs.stat.get());
				}
				catch (MemoryAccessException memEx) {
					throw new InvalidInstructionException(this, memEx);
				}
			}
			catch (InvalidInstructionException instrEx) {
				// A register-file failure becomes status 3 instead of escaping.
				fetchInputs.stat.set(3);
			}
		}
		else {
			// Pass through
			fetchInputs.stat.set(writebackOutputs.stat.get());
		}
		// Writes are committed before the status is checked, so the first non-normal status to
		// arrive here stops the run with its matching exception.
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

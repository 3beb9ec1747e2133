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
	protected void reset()
	{
		resetState();
	}

	// Whether a later pipeline stage still has to write the given register
	private boolean matchesSignal(int sigNo)
	{
		return sigNo != 0xF && (
			operands.dstE.get() == sigNo || operands.dstM.get() == sigNo ||
			memoryIn.dstE.get() == sigNo || memoryIn.dstM.get() == sigNo ||
			writeIn.dstE.get() == sigNo || writeIn.dstM.get() == sigNo);
	}

	@Override
	protected void computeFlags() throws TimingException
	{
		if (matchesSignal(decoded.srcA.get()) || matchesSignal(decoded.srcB.get())) {
			// Wait for the pending register write
			forwarding.stall = true;
			fetched.stall = true;
			operands.bubble = true;
		}
		else if (fetched.icode.get() == 7 && fetched.ifun.get() != 0) {
			// Conditional jump in decode
			forwarding.stall = true;
			fetched.bubble = true;
		}
		else if (operands.icode.get() == 7 && operands.ifun.get() != 0) {
			// Conditional jump in execute
			forwarding.stall = true;
			fetched.bubble = true;
			operands.bubble = true;
		}
		else if (ConditionUtil.isRegisterJump(fetched.icode.get(), fetched.ifun.get())) {
			forwarding.stall = true;
			fetched.bubble = true;
		}
		else if (fetched.icode.get() == 14 || ConditionUtil.awaitsComputedTarget(fetched.icode.get(), fetched.ifun.get()) ||
				operands.icode.get() == 14 || ConditionUtil.awaitsComputedTarget(operands.icode.get(), operands.ifun.get())) {
			forwarding.stall = true;
			fetched.bubble = true;
		}
		else if (fetched.icode.get() == 9 || operands.icode.get() == 9 || memoryIn.icode.get() == 9) {
			forwarding.stall = true;
			fetched.bubble = true;
		}
		else if ((memoryIn.icode.get() == 8 || memoryIn.icode.get() == 14) && ConditionUtil.takesLoadedTarget(memoryIn.ifun.get())) {
			forwarding.stall = true;
			fetched.bubble = true;
		}
	}

	@Override
	protected void loadOperand()
	{
		if (ConditionUtil.isRegisterJump(operands.icode.get(), operands.ifun.get())) {
			// Jump to a register value
			pcState.pc.set(operands.valA.get());
		}
		else if (memoryIn.icode.get() == 7 && memoryIn.ifun.get() != 0 && memoryIn.condition.get() == 1) {
			// Conditional jump taken
			pcState.pc.set(memoryIn.constant.get());
		}
		else if (memoryIn.icode.get() == 7 && memoryIn.ifun.get() != 0 && memoryIn.condition.get() == 0) {
			// Conditional jump not taken
			pcState.pc.set(memoryIn.nextPc.get());
		}
		else if (ConditionUtil.isComputedJump(memoryIn.icode.get(), memoryIn.ifun.get())) {
			// Jump to a computed address
			pcState.pc.set(memoryIn.valE.get());
		}
		else if (ConditionUtil.isComputedBranch(memoryIn.icode.get(), memoryIn.ifun.get())) {
			// Jump to a computed address
			pcState.pc.set(memoryIn.valE.get());
		}
		else if (writeIn.icode.get() == 9 ||
				((writeIn.icode.get() == 8 || writeIn.icode.get() == 14) && ConditionUtil.takesLoadedTarget(writeIn.ifun.get()))) {
			// Pull target out of write stage
			pcState.pc.set(writeIn.valM.get());
		}
		else {
			pcState.pc.set(forwarding.predictedPc.get());
		}
	}

	private void fetchNext() throws TimingException
	{
		if (pcState.status.get() == 1) {
			// Predict the next PC of a valid instruction
			switch ((int)pcState.icode.get()) {
			case 7:
			case 8:
				if (pcState.ifun.get() == 0) {
					// Continue at the constant target
					pcState.predictedPc.set(pcState.constant.get());
					return;
				}
				break;
			}
			// Continue with next instruction
			pcState.predictedPc.set(pcState.nextPc.get());
		}
		else {
			// Retry instruction at same address
			pcState.predictedPc.set(pcState.pc.get());
		}
	}

	@Override
	protected void step() throws TimingException
	{
		try {
			loadOperand();
			pcState.icode.set(memory.readBytes(pcState.pc.get(), 1)[0].get() >>> 4);
			pcState.ifun.set(memory.readBytes(pcState.pc.get(), 1)[0].get() & 0xF);
			// Check for validity
			switch ((int)pcState.icode.get()) {
			case 0x00:
			case 0x01:
			case 0x03:
			case 0x09:
			case 0x0A:
			case 0x0B:
			case 0x0D:
				switch ((int)pcState.ifun.get()) {
				case 0x0:
					pcState.status.set(1);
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
					pcState.status.set(3);
					break;
				}
				break;
			case 0x02:
			case 0x07:
				switch ((int)pcState.ifun.get()) {
				case 0x0:
				case 0x1:
				case 0x2:
				case 0x3:
				case 0x4:
				case 0x5:
				case 0x6:
					pcState.status.set(1);
					break;
				case 0x7:
				case 0x8:
				case 0x9:
				case 0xA:
				case 0xB:
				case 0xC:
				case 0xD:
				default:
					pcState.status.set(3);
					break;
				}
				break;
			case 0x04:
			case 0x05:
				switch ((int)pcState.ifun.get()) {
				case 0x0:
				case 0x1:
				case 0x2:
				case 0x4:
					pcState.status.set(1);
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
					pcState.status.set(3);
					break;
				}
				break;
			case 0x06:
			case 0x0C:
				switch ((int)pcState.ifun.get()) {
				case 0x0:
				case 0x1:
				case 0x2:
				case 0x3:
				case 0x4:
				case 0x5:
				case 0x6:
					pcState.status.set(1);
					break;
				case 0x7:
				case 0x8:
				case 0x9:
				case 0xA:
				case 0xB:
				case 0xC:
				case 0xD:
				default:
					pcState.status.set(3);
					break;
				}
				break;
			case 0x08:
			case 0x0E:
				switch (pcState.ifun.get() & 0x7) {
				case 0x1:
				case 0x2:
				case 0x4:
					pcState.status.set(1);
					break;
				case 0x0:
					if (pcState.icode.get() == 0x8) {
						pcState.status.set(1);
						break;
					}
					pcState.status.set(3);
					break;
				default:
					pcState.status.set(3);
					break;
				}
				break;
			default:
				pcState.status.set(3);
				break;
			}
			if (pcState.status.get() == 1) {
				// Register A
				switch ((int)pcState.icode.get()) {
				case 0x00:
					pcState.regA.set(0xF);
					pcState.status.set(4);
					break;
				case 0x02:
				case 0x04:
				case 0x05:
				case 0x06:
				case 0x0A:
				case 0x0B:
					pcState.regA.set(memory.readBytes(pcState.pc.get() + 1, 1)[0].get() >>> 4);
					break;
				case 0x08:
					pcState.regA.set(pcState.ifun.get() == 0x0 ?
						0xF :
						memory.readBytes(pcState.pc.get() + 1, 1)[0].get() >>> 4);
					break;
				default:
					pcState.regA.set(0xF);
					break;
				}
				// Register B
				switch ((int)pcState.icode.get()) {
				case 0x02:
				case 0x03:
				case 0x04:
				case 0x05:
				case 0x06:
				case 0x0C:
				case 0x0E:
					pcState.regB.set(memory.readBytes(pcState.pc.get() + 1, 1)[0].get() & 0xF);
					break;
				case 0x08:
					pcState.regB.set(ConditionUtil.hasRegisterB(pcState.ifun.get()) ?
						memory.readBytes(pcState.pc.get() + 1, 1)[0].get() & 0xF :
						// No field
						0xF);
					break;
				default: // No field
					pcState.regB.set(0xF);
					break;
				}
				// Constant
				switch ((int)pcState.icode.get()) {
				case 0x03:
				case 0x04:
				case 0x05:
				case 0x0C:
				case 0x0E:
					pcState.constant.set(memory.readConstant(pcState.pc.get() + 2));
					break;
				case 0x07:
					pcState.constant.set(memory.readConstant(pcState.pc.get() + 1));
					break;
				case 0x08:
					int address = pcState.pc.get();
					pcState.constant.set(
						ConditionUtil.omitsConstant(pcState.ifun.get()) ? 0 :
						memory.readConstant(address + (ConditionUtil.omitsRegisterByte(pcState.ifun.get()) ?
						1 :
						2)));
					break;
				default:
					pcState.constant.set(0);
					break;
				}
				// Address of the next instruction
				switch ((int)pcState.icode.get()) {
				case 0x00:
				case 0x01:
				case 0x09:
				case 0x0D:
					pcState.nextPc.set(pcState.pc.get() + 1);
					break;
				case 0x02:
				case 0x06:
				case 0x0A:
				case 0x0B:
					pcState.nextPc.set(pcState.pc.get() + 2);
					break;
				case 0x07:
					pcState.nextPc.set(pcState.pc.get() + 5);
					break;
				case 0x0E:
				case 0x05:
				case 0x0C:
				case 0x03:
				case 0x04:
					pcState.nextPc.set(pcState.pc.get() + 6);
					break;
				case 0x08:
					int address = pcState.pc.get();
					pcState.nextPc.set(address + (
						pcState.ifun.get() == 0 ? 5 :
						pcState.ifun.get() == 8 ? 2 :
						6));
					break;
				default:
					throw new AssertionError();
				}
			}
		}
		catch (InvalidAddressException e) {
			pcState.status.set(2);
		}
		fetchNext();
	}

	@Override
	protected void decodeFields() throws TimingException
	{
		decoded.status.set(fetched.status.get());
		decoded.icode.set(fetched.icode.get());
		decoded.ifun.set(fetched.ifun.get());
		decoded.constant.set(fetched.constant.get());
		decoded.nextPc.set(fetched.nextPc.get());
		if (fetched.status.get() == 1) {
			try {
				switch ((int)fetched.icode.get()) {
				case 0x2:
				case 0x4:
				case 0x6:
				case 0xA:
					decoded.srcA.set(fetched.regA.get());
					break;
				case 0x8:
					decoded.srcA.set(fetched.ifun.get() == 0x8 ?
						fetched.regA.get() :
						// No field
						0xF);
					break;
				case 0x9:
				case 0xB:
				case 0xD:
					decoded.srcA.set(4);
					break;
				default: // No field
					decoded.srcA.set(0xF);
					break;
				}
				switch ((int)fetched.icode.get()) {
				case 0x4:
				case 0x5:
				case 0x6:
				case 0xC:
				case 0xE:
					decoded.srcB.set(fetched.regB.get());
					break;
				case 0x8:
					decoded.srcB.set(ConditionUtil.hasRegisterB(fetched.ifun.get()) ?
						fetched.regB.get() :
						4);
					break;
				case 0x9:
				case 0xA:
				case 0xB:
				case 0xD:
					decoded.srcB.set(4);
					break;
				default: // No field
					decoded.srcB.set(0xF);
					break;
				}
				switch ((int)fetched.icode.get()) {
				case 0x2:
				case 0x3:
				case 0x6:
				case 0xC:
					decoded.dstE.set(fetched.regB.get());
					break;
				case 0x8:
					decoded.dstE.set(ConditionUtil.hasRegisterB(fetched.ifun.get()) ?
						fetched.regA.get() :
						4);
					break;
				case 0x9:
				case 0xA:
				case 0xB:
				case 0xD:
					decoded.dstE.set(4);
					break;
				default: // No field
					decoded.dstE.set(0xF);
					break;
				}
				switch ((int)fetched.icode.get()) {
				case 0x5:
				case 0xB:
					decoded.dstM.set(fetched.regA.get());
					break;
				case 0xD:
					decoded.dstM.set(5);
					break;
				default: // No field
					decoded.dstM.set(0xF);
					break;
				}
				try {
					if (decoded.srcA.get() != 0xF) {
						decoded.valA.set(memoryBus.translate(decoded.srcA.get()));
					}
					else {
						decoded.valA.set(0);
					}
					if (decoded.srcB.get() != 0xF) {
						decoded.valB.set(memoryBus.translate(decoded.srcB.get()));
					}
					else {
						decoded.valB.set(0);
					}
				}
				catch (MemoryAccessException memEx) {
					throw new InvalidInstructionException(this, memEx);
				}
			}
			catch (InvalidInstructionException instrEx) {
				decoded.status.set(3);
			}
		}
		if (decoded.status.get() != 1) {
			decoded.srcA.set(0xF);
			decoded.srcB.set(0xF);
			decoded.dstE.set(0xF);
			decoded.dstM.set(0xF);
		}
	}

	@Override
	protected void executeAlu() throws TimingException
	{
		aluOut.status.set(operands.status.get());
		aluOut.icode.set(operands.icode.get());
		aluOut.ifun.set(operands.ifun.get());
		aluOut.constant.set(operands.constant.get());
		aluOut.valA.set(operands.valA.get());
		aluOut.dstE.set(operands.dstE.get());
		aluOut.dstM.set(operands.dstM.get());
		aluOut.nextPc.set(operands.nextPc.get());
		if (operands.status.get() == 1) {
			int b; // Second ALU operand
			switch ((int)operands.icode.get()) {
			case 0x2:
			case 0x6:
				b = operands.valA.get();
				break;
			case 0x3:
			case 0x4:
			case 0x5:
			case 0xC:
			case 0xE:
				b = operands.constant.get();
				break;
			case 0x8:
				if (ConditionUtil.hasRegisterB(operands.ifun.get())) {
					if (operands.ifun.get() == 8) {
						b = 0;
						break;
					}
					b = operands.constant.get();
					break;
				}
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
			switch ((int)operands.icode.get()) {
			case 0x4:
			case 0x5:
			case 0x6:
			case 0x8:
			case 0x9:
			case 0xA:
			case 0xB:
			case 0xC:
			case 0xE:
				a = operands.valB.get();
				break;
			default:
				a = 0;
				break;
			}
			int op; // ALU operation
			boolean flags; // Update flags
			switch ((int)operands.icode.get()) {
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
				switch ((int)operands.ifun.get() & 0x7) {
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
				op = operands.ifun.get();
				flags = true;
				break;
			default:
				op = 0;
				flags = false;
				break;
			}
			boolean v; // Overflow flag
			switch (op) {
			case 0x0: // A + B
				aluOut.valE.set(a + b);
				v = (a < 0) == (b < 0) &&
					(aluOut.valE.get() < 0) != (a < 0);
				break;
			case 0x1: // A - B
				aluOut.valE.set(a - b);
				v = (a < 0) != (b < 0) &&
					(aluOut.valE.get() < 0) != (a < 0);
				break;
			case 0x2: // A & B
				aluOut.valE.set(a & b);
				v = false;
				break;
			case 0x3: // A ^ B
				aluOut.valE.set(a ^ b);
				v = false;
				break;
			case 0x4: // A * B
				int result = a * b;
				aluOut.valE.set(result);
				v = a != 0 && (result / a) != b;
				break;
			case 0x5: // A / B
				aluOut.valE.set(b == 0 ? a : a / b);
				v = b == 0;
				break;
			case 0x6: // A % B
				aluOut.valE.set(b == 0 ? a : a % b);
				v = b == 0;
				break;
			case 0x7: // A*2 + B
				aluOut.valE.set((a << 1) + b);
				v = (a < 0) == (b < 0) &&
					(aluOut.valE.get() < 0) != (a < 0);
				break;
			case 0x8: // A*4 + B
				aluOut.valE.set((a << 2) + b);
				v = (a < 0) == (b < 0) &&
					(aluOut.valE.get() < 0) != (a < 0);
				break;
			default:
				v = false;
				break;
			}
			// Flags
			if (flags) {
				flagsOut.value.set(
					(aluOut.valE.get() == 0 ? 0x100 : 0) | (aluOut.valE.get() < 0 ? 0x010 : 0) |
					(v ? 1 : 0));
			}
			else {
				flagsOut.value.set(flagsIn.value.get());
			}
			// Condition flag
			boolean result; // Condition result
			switch ((int)operands.icode.get()) {
			case 0x2:
			case 0x7: // Conditional jump
				// Get flags
				boolean fv = (flagsIn.value.get() & 1) != 0;
				boolean fh = (flagsIn.value.get() & 0x10) != 0;
				boolean fc = (flagsIn.value.get() & 0x100) != 0;
				switch ((int)operands.ifun.get()) {
				case 0x0: // Always
					result = true;
					break;
				case 0x1: // Less or equal
					result = fc |
						(fh ^ fv);
					break;
				case 0x2: // Less
					result = fh ^ fv;
					break;
				case 0x3: // Equal
					result = fc;
					break;
				case 0x4: // Not equal
					result = !fc;
					break;
				case 0x5: // Greater or equal
					result = !(fh ^ fv);
					break;
				case 0x6: // Greater
					result = !(fh ^ fv) & !fc;
					break;
				default:
					throw new AssertionError();
				}
				break;
			default:
				result = true;
				break;
			}
			aluOut.condition.set(result ? 1 : 0);
		}
		else {
			// Invalid
			aluOut.condition.set(0);
		}
	}

	@Override
	protected void loadValue()
	{
		memOut.icode.set(memoryIn.icode.get());
		memOut.ifun.set(memoryIn.ifun.get());
		memOut.condition.set(memoryIn.condition.get());
		memOut.valE.set(memoryIn.valE.get());
		memOut.dstE.set(memoryIn.dstE.get());
		memOut.dstM.set(memoryIn.dstM.get());
		memOut.nextPc.set(memoryIn.nextPc.get());
		if (memoryIn.status.get() == 1) {
			try {
				// Write memory
				switch ((int)memoryIn.icode.get()) {
				case 0x4:
				case 0xA:
					memory.writeWord(memoryIn.valE.get(), memoryIn.valA.get());
					break;
				case 0x8:
					if (!ConditionUtil.hasRegisterB(memoryIn.ifun.get())) {
						memory.writeWord(memoryIn.valE.get(), memoryIn.nextPc.get());
					}
					break;
				}
				// Read memory
				switch ((int)memoryIn.icode.get()) {
				case 0x5:
					memOut.valM.set(memory.readWord(memoryIn.valE.get()));
					break;
				case 0xB:
				case 0x9:
				case 0xD:
					memOut.valM.set(memory.readWord(memoryIn.valA.get()));
					break;
				case 0xE:
					switch (memoryIn.ifun.get() & 0x8) {
					case 0x0:
						memOut.valM.set(memoryIn.valE.get());
						break;
					case 0x8:
						memOut.valM.set(memory.readWord(memoryIn.valE.get()));
						break;
					}
					break;
				case 0x8:
					if (ConditionUtil.omitsRegisterByte(memoryIn.ifun.get())) {
						memory.writeWord(memoryIn.valE.get(), memoryIn.nextPc.get());
					}
					else if (ConditionUtil.omitsConstant(memoryIn.ifun.get())) {
						memOut.valM.set(memoryIn.valA.get());
					}
					else if (ConditionUtil.hasRegisterB(memoryIn.ifun.get())) {
						memOut.valE.set(memoryIn.nextPc.get());
						memOut.valM.set(ConditionUtil.usesDirectTarget(memoryIn.ifun.get()) ?
							memoryIn.valE.get() :
							memory.readWord(memoryIn.valE.get()));
					}
					break;
				}
				memOut.status.set(memoryIn.status.get());
			}
			catch (InvalidAddressException e) {
				memOut.status.set(2);
			}
		}
		else {
			memOut.status.set(memoryIn.status.get());
		}
	}

	@Override
	protected void writeBack() throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException
	{
		if (writeIn.status.get() == 1) {
			try {
				// Do the actual write
				try {
					if (writeIn.dstE.get() != 0xF && writeIn.condition.get() == 1) {
						memoryBus.write(writeIn.dstE.get(), writeIn.valE.get());
					}
					if (writeIn.dstM.get() != 0xF) {
						memoryBus.write(writeIn.dstM.get(), writeIn.valM.get());
					}
					wbOut.status.set(writeIn.status.get());
				}
				catch (MemoryAccessException memEx) {
					throw new InvalidInstructionException(this, memEx);
				}
			}
			catch (InvalidInstructionException instrEx) {
				wbOut.status.set(3);
			}
		}
		else {
			// Pass through
			wbOut.status.set(writeIn.status.get());
		}
		if (wbOut.status.get() == 2) {
			throw new InvalidAddressException();
		}
		if (wbOut.status.get() == 3) {
			throw new InvalidInstructionException(this);
		}
		if (wbOut.status.get() == 4) {
			throw new HaltException(this);
		}
	}
}

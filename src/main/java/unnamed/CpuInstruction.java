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
		stepParallel();
	}

	// Whether a later pipeline stage still has to write the given register
	private boolean hasPendingWrite(int reg)
	{
		return reg != 0xF && (
			executePipeControl.dstE.get() == reg || executePipeControl.dstM.get() == reg ||
			writebackPipeOutputs.dstE.get() == reg || writebackPipeOutputs.dstM.get() == reg ||
			writebackPipeInputs.dstE.get() == reg || writebackPipeInputs.dstM.get() == reg);
	}

	@Override
	protected void detectHazards() throws TimingException
	{
		if (hasPendingWrite(executePipeInputs.srcA.get()) || hasPendingWrite(executePipeInputs.srcB.get())) {
			// Wait for the pending register write
			fetchPipeControl.stall = true;
			decodePipeControl.stall = true;
			executePipeControl.bubble = true;
		}
		else if (decodePipeControl.iCd.get() == 7 && decodePipeControl.iFn.get() != 0) {
			// Conditional jump in decode
			fetchPipeControl.stall = true;
			decodePipeControl.bubble = true;
		}
		else if (executePipeControl.iCd.get() == 7 && executePipeControl.iFn.get() != 0) {
			// Conditional jump in execute
			fetchPipeControl.stall = true;
			decodePipeControl.bubble = true;
			executePipeControl.bubble = true;
		}
		else if (ConditionUtil.hasRegisterTarget(decodePipeControl.iCd.get(), decodePipeControl.iFn.get())) {
			fetchPipeControl.stall = true;
			decodePipeControl.bubble = true;
		}
		else if (decodePipeControl.iCd.get() == 14 || ConditionUtil.hasPendingTarget(decodePipeControl.iCd.get(), decodePipeControl.iFn.get()) ||
				executePipeControl.iCd.get() == 14 || ConditionUtil.hasPendingTarget(executePipeControl.iCd.get(), executePipeControl.iFn.get())) {
			fetchPipeControl.stall = true;
			decodePipeControl.bubble = true;
		}
		else if (decodePipeControl.iCd.get() == 9 || executePipeControl.iCd.get() == 9 || writebackPipeOutputs.iCd.get() == 9) {
			fetchPipeControl.stall = true;
			decodePipeControl.bubble = true;
		}
		else if ((writebackPipeOutputs.iCd.get() == 8 || writebackPipeOutputs.iCd.get() == 14) && ConditionUtil.isLateTarget(writebackPipeOutputs.iFn.get())) {
			fetchPipeControl.stall = true;
			decodePipeControl.bubble = true;
		}
	}

	protected void selectPc()
	{
		if (ConditionUtil.hasRegisterTarget(executePipeControl.iCd.get(), executePipeControl.iFn.get())) {
			// Jump to a register value
			fetchPipeOutputs.pc.set(executePipeControl.valA.get());
		}
		else if (writebackPipeOutputs.iCd.get() == 7 && writebackPipeOutputs.iFn.get() != 0 && writebackPipeOutputs.cnd.get() == 1) {
			// Conditional jump taken
			fetchPipeOutputs.pc.set(writebackPipeOutputs.valC.get());
		}
		else if (writebackPipeOutputs.iCd.get() == 7 && writebackPipeOutputs.iFn.get() != 0 && writebackPipeOutputs.cnd.get() == 0) {
			// Conditional jump not taken
			fetchPipeOutputs.pc.set(writebackPipeOutputs.valP.get());
		}
		else if (ConditionUtil.hasComputedTarget(writebackPipeOutputs.iCd.get(), writebackPipeOutputs.iFn.get())) {
			// Jump to a computed address
			fetchPipeOutputs.pc.set(writebackPipeOutputs.valE.get());
		}
		else if (ConditionUtil.hasAddressTarget(writebackPipeOutputs.iCd.get(), writebackPipeOutputs.iFn.get())) {
			// Jump to a computed address
			fetchPipeOutputs.pc.set(writebackPipeOutputs.valE.get());
		}
		else if (writebackPipeInputs.iCd.get() == 9 ||
				((writebackPipeInputs.iCd.get() == 8 || writebackPipeInputs.iCd.get() == 14) && ConditionUtil.isLateTarget(writebackPipeInputs.iFn.get()))) {
			// Pull target out of write stage
			fetchPipeOutputs.pc.set(writebackPipeInputs.valM.get());
		}
		else {
			fetchPipeOutputs.pc.set(fetchPipeControl.pc.get());
		}
	}

	private void fetchNext() throws TimingException
	{
		if (fetchPipeOutputs.stat.get() == 1) {
			// Predict the next PC of a valid instruction
			switch (fetchPipeOutputs.iCd.get()) {
			case 7:
			case 8:
				if (fetchPipeOutputs.iFn.get() == 0) {
					// Continue at the constant target
					fetchPipeOutputs.prPC.set(fetchPipeOutputs.valC.get());
					return;
				}
				break;
			}
			// Continue with next instruction
			fetchPipeOutputs.prPC.set(fetchPipeOutputs.valP.get());
		}
		else {
			// Retry instruction at same address
			fetchPipeOutputs.prPC.set(fetchPipeOutputs.pc.get());
		}
	}

	@Override
	protected void onReset() throws TimingException
	{
		try {
			selectPc();
			fetchPipeOutputs.iCd.set(pipeline.readRegisters(fetchPipeOutputs.pc.get(), 1)[0].value() >>> 4);
			fetchPipeOutputs.iFn.set(pipeline.readRegisters(fetchPipeOutputs.pc.get(), 1)[0].value() & 0xF);
			// Check for validity
			switch (fetchPipeOutputs.iCd.get()) {
			case 0x00:
			case 0x01:
			case 0x03:
			case 0x09:
			case 0x0A:
			case 0x0B:
			case 0x0D:
				switch (fetchPipeOutputs.iFn.get()) {
				case 0x0:
					fetchPipeOutputs.stat.set(1);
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
					fetchPipeOutputs.stat.set(3);
					break;
				}
				break;
			case 0x02:
			case 0x07:
				switch (fetchPipeOutputs.iFn.get()) {
				case 0x0:
				case 0x1:
				case 0x2:
				case 0x3:
				case 0x4:
				case 0x5:
				case 0x6:
					fetchPipeOutputs.stat.set(1);
					break;
				case 0x7:
				case 0x8:
				case 0x9:
				case 0xA:
				case 0xB:
				case 0xC:
				case 0xD:
				default:
					fetchPipeOutputs.stat.set(3);
					break;
				}
				break;
			case 0x04:
			case 0x05:
				switch (fetchPipeOutputs.iFn.get()) {
				case 0x0:
				case 0x1:
				case 0x2:
				case 0x4:
					fetchPipeOutputs.stat.set(1);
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
					fetchPipeOutputs.stat.set(3);
					break;
				}
				break;
			case 0x06:
			case 0x0C:
				switch (fetchPipeOutputs.iFn.get()) {
				case 0x0:
				case 0x1:
				case 0x2:
				case 0x3:
				case 0x4:
				case 0x5:
				case 0x6:
					fetchPipeOutputs.stat.set(1);
					break;
				case 0x7:
				case 0x8:
				case 0x9:
				case 0xA:
				case 0xB:
				case 0xC:
				case 0xD:
				default:
					fetchPipeOutputs.stat.set(3);
					break;
				}
				break;
			case 0x08:
			case 0x0E:
				switch (fetchPipeOutputs.iFn.get() & 0x7) {
				case 0x1:
				case 0x2:
				case 0x4:
					fetchPipeOutputs.stat.set(1);
					break;
				case 0x0:
					if (fetchPipeOutputs.iCd.get() == 0x8) {
						fetchPipeOutputs.stat.set(1);
						break;
					}
					fetchPipeOutputs.stat.set(3);
					break;
				default:
					fetchPipeOutputs.stat.set(3);
					break;
				}
				break;
			default:
				fetchPipeOutputs.stat.set(3);
				break;
			}
			if (fetchPipeOutputs.stat.get() == 1) {
				// Register A
				switch (fetchPipeOutputs.iCd.get()) {
				case 0x00:
					fetchPipeOutputs.rA.set(0xF);
					fetchPipeOutputs.stat.set(4);
					break;
				case 0x02:
				case 0x04:
				case 0x05:
				case 0x06:
				case 0x0A:
				case 0x0B:
					fetchPipeOutputs.rA.set(pipeline.readRegisters(fetchPipeOutputs.pc.get() + 1, 1)[0].value() >>> 4);
					break;
				case 0x08:
					fetchPipeOutputs.rA.set(fetchPipeOutputs.iFn.get() == 0x0 ?
						0xF :
						pipeline.readRegisters(fetchPipeOutputs.pc.get() + 1, 1)[0].value() >>> 4);
					break;
				default:
					fetchPipeOutputs.rA.set(0xF);
					break;
				}
				// Register B
				switch (fetchPipeOutputs.iCd.get()) {
				case 0x02:
				case 0x03:
				case 0x04:
				case 0x05:
				case 0x06:
				case 0x0C:
				case 0x0E:
					fetchPipeOutputs.rB.set(pipeline.readRegisters(fetchPipeOutputs.pc.get() + 1, 1)[0].value() & 0xF);
					break;
				case 0x08:
					fetchPipeOutputs.rB.set(ConditionUtil.usesLinkRegister(fetchPipeOutputs.iFn.get()) ?
						pipeline.readRegisters(fetchPipeOutputs.pc.get() + 1, 1)[0].value() & 0xF :
						// No field
						0xF);
					break;
				default: // No field
					fetchPipeOutputs.rB.set(0xF);
					break;
				}
				// Constant
				switch (fetchPipeOutputs.iCd.get()) {
				case 0x03:
				case 0x04:
				case 0x05:
				case 0x0C:
				case 0x0E:
					fetchPipeOutputs.valC.set(pipeline.readWordUnchecked(fetchPipeOutputs.pc.get() + 2));
					break;
				case 0x07:
					fetchPipeOutputs.valC.set(pipeline.readWordUnchecked(fetchPipeOutputs.pc.get() + 1));
					break;
				case 0x08:
					int address = fetchPipeOutputs.pc.get();
					fetchPipeOutputs.valC.set(
						ConditionUtil.isRegisterTarget(fetchPipeOutputs.iFn.get()) ? 0 :
						pipeline.readWordUnchecked(address + (ConditionUtil.isDirect(fetchPipeOutputs.iFn.get()) ?
						1 :
						2)));
					break;
				default:
					fetchPipeOutputs.valC.set(0);
					break;
				}
				// Address of the next instruction
				switch (fetchPipeOutputs.iCd.get()) {
				case 0x00:
				case 0x01:
				case 0x09:
				case 0x0D:
					fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 1);
					break;
				case 0x02:
				case 0x06:
				case 0x0A:
				case 0x0B:
					fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 2);
					break;
				case 0x07:
					fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 5);
					break;
				case 0x0E:
				case 0x05:
				case 0x0C:
				case 0x03:
				case 0x04:
					fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 6);
					break;
				case 0x08:
					int address = fetchPipeOutputs.pc.get();
					fetchPipeOutputs.valP.set(address + (
						fetchPipeOutputs.iFn.get() == 0 ? 5 :
						fetchPipeOutputs.iFn.get() == 8 ? 2 :
						6));
					break;
				default:
					throw new AssertionError();
				}
			}
		}
		catch (InvalidAddressException e) {
			fetchPipeOutputs.stat.set(2);
		}
		fetchNext();
	}

	@Override
	protected void onStart() throws TimingException
	{
		executePipeInputs.stat.set(decodePipeControl.stat.get());
		executePipeInputs.icode.set(decodePipeControl.iCd.get());
		executePipeInputs.ifun.set(decodePipeControl.iFn.get());
		executePipeInputs.constant.set(decodePipeControl.valC.get());
		executePipeInputs.nextPC.set(decodePipeControl.valP.get());
		if (decodePipeControl.stat.get() == 1) {
			try {
				switch (decodePipeControl.iCd.get()) {
				case 0x2:
				case 0x4:
				case 0x6:
				case 0xA:
					executePipeInputs.srcA.set(decodePipeControl.rA.get());
					break;
				case 0x8:
					executePipeInputs.srcA.set(decodePipeControl.iFn.get() == 0x8 ?
						decodePipeControl.rA.get() :
						// No field
						0xF);
					break;
				case 0x9:
				case 0xB:
				case 0xD:
					executePipeInputs.srcA.set(4);
					break;
				default: // No field
					executePipeInputs.srcA.set(0xF);
					break;
				}
				switch (decodePipeControl.iCd.get()) {
				case 0x4:
				case 0x5:
				case 0x6:
				case 0xC:
				case 0xE:
					executePipeInputs.srcB.set(decodePipeControl.rB.get());
					break;
				case 0x8:
					executePipeInputs.srcB.set(ConditionUtil.usesLinkRegister(decodePipeControl.iFn.get()) ?
						decodePipeControl.rB.get() :
						4);
					break;
				case 0x9:
				case 0xA:
				case 0xB:
				case 0xD:
					executePipeInputs.srcB.set(4);
					break;
				default: // No field
					executePipeInputs.srcB.set(0xF);
					break;
				}
				switch (decodePipeControl.iCd.get()) {
				case 0x2:
				case 0x3:
				case 0x6:
				case 0xC:
					executePipeInputs.dstE.set(decodePipeControl.rB.get());
					break;
				case 0x8:
					executePipeInputs.dstE.set(ConditionUtil.usesLinkRegister(decodePipeControl.iFn.get()) ?
						decodePipeControl.rA.get() :
						4);
					break;
				case 0x9:
				case 0xA:
				case 0xB:
				case 0xD:
					executePipeInputs.dstE.set(4);
					break;
				default: // No field
					executePipeInputs.dstE.set(0xF);
					break;
				}
				switch (decodePipeControl.iCd.get()) {
				case 0x5:
				case 0xB:
					executePipeInputs.dstM.set(decodePipeControl.rA.get());
					break;
				case 0xD:
					executePipeInputs.dstM.set(5);
					break;
				default: // No field
					executePipeInputs.dstM.set(0xF);
					break;
				}
				try {
					if (executePipeInputs.srcA.get() != 0xF) {
						executePipeInputs.valA.set(state.readValue(executePipeInputs.srcA.get()));
					}
					else {
						executePipeInputs.valA.set(0);
					}
					if (executePipeInputs.srcB.get() != 0xF) {
						executePipeInputs.valB.set(state.readValue(executePipeInputs.srcB.get()));
					}
					else {
						executePipeInputs.valB.set(0);
					}
				}
				catch (MemoryAccessException memEx) {
					throw new InvalidInstructionException(this, memEx);
				}
			}
			catch (InvalidInstructionException instrEx) {
				executePipeInputs.stat.set(3);
			}
		}
		if (executePipeInputs.stat.get() != 1) {
			executePipeInputs.srcA.set(0xF);
			executePipeInputs.srcB.set(0xF);
			executePipeInputs.dstE.set(0xF);
			executePipeInputs.dstM.set(0xF);
		}
	}

	@Override
	protected void onStop() throws TimingException
	{
		memoryPipeOutputs.stat.set(executePipeControl.stat.get());
		memoryPipeOutputs.iCd.set(executePipeControl.iCd.get());
		memoryPipeOutputs.iFn.set(executePipeControl.iFn.get());
		memoryPipeOutputs.valC.set(executePipeControl.valC.get());
		memoryPipeOutputs.valA.set(executePipeControl.valA.get());
		memoryPipeOutputs.dstE.set(executePipeControl.dstE.get());
		memoryPipeOutputs.dstM.set(executePipeControl.dstM.get());
		memoryPipeOutputs.valP.set(executePipeControl.valP.get());
		if (executePipeControl.stat.get() == 1) {
			int b; // Second ALU operand
			switch (executePipeControl.iCd.get()) {
			case 0x2:
			case 0x6:
				b = executePipeControl.valA.get();
				break;
			case 0x3:
			case 0x4:
			case 0x5:
			case 0xC:
			case 0xE:
				b = executePipeControl.valC.get();
				break;
			case 0x8:
				if (ConditionUtil.usesLinkRegister(executePipeControl.iFn.get())) {
					if (executePipeControl.iFn.get() == 8) {
						b = 0;
						break;
					}
					b = executePipeControl.valC.get();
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
			switch (executePipeControl.iCd.get()) {
			case 0x4:
			case 0x5:
			case 0x6:
			case 0x8:
			case 0x9:
			case 0xA:
			case 0xB:
			case 0xC:
			case 0xE:
				a = executePipeControl.valB.get();
				break;
			default:
				a = 0;
				break;
			}
			int op; // ALU operation
			boolean flags; // Update flags
			switch (executePipeControl.iCd.get()) {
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
				switch (executePipeControl.iFn.get() & 0x7) {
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
				op = executePipeControl.iFn.get();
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
				memoryPipeOutputs.valE.set(a + b);
				v = (a < 0) == (b < 0) &&
					(memoryPipeOutputs.valE.get() < 0) != (a < 0);
				break;
			case 0x1: // A - B
				memoryPipeOutputs.valE.set(a - b);
				v = (a < 0) != (b < 0) &&
					(memoryPipeOutputs.valE.get() < 0) != (a < 0);
				break;
			case 0x2: // A & B
				memoryPipeOutputs.valE.set(a & b);
				v = false;
				break;
			case 0x3: // A ^ B
				memoryPipeOutputs.valE.set(a ^ b);
				v = false;
				break;
			case 0x4: // A * B
				int result = a * b;
				memoryPipeOutputs.valE.set(result);
				v = a != 0 && (result / a) != b;
				break;
			case 0x5: // A / B
				memoryPipeOutputs.valE.set(b == 0 ? a : a / b);
				v = b == 0;
				break;
			case 0x6: // A % B
				memoryPipeOutputs.valE.set(b == 0 ? a : a % b);
				v = b == 0;
				break;
			case 0x7: // A*2 + B
				memoryPipeOutputs.valE.set((a << 1) + b);
				v = (a < 0) == (b < 0) &&
					(memoryPipeOutputs.valE.get() < 0) != (a < 0);
				break;
			case 0x8: // A*4 + B
				memoryPipeOutputs.valE.set((a << 2) + b);
				v = (a < 0) == (b < 0) &&
					(memoryPipeOutputs.valE.get() < 0) != (a < 0);
				break;
			default:
				v = false;
				break;
			}
			// Flags
			if (flags) {
				clockCounter.cc.set(
					(memoryPipeOutputs.valE.get() == 0 ? 0x100 : 0) | (memoryPipeOutputs.valE.get() < 0 ? 0x010 : 0) |
					(v ? 1 : 0));
			}
			else {
				clockCounter.cc.set(clockCycles.cc.get());
			}
			// Condition flag
			boolean result; // Condition result
			switch (executePipeControl.iCd.get()) {
			case 0x2:
			case 0x7: // Conditional jump
				// Get flags
				boolean fv = (clockCycles.cc.get() & 1) != 0;
				boolean fs = (clockCycles.cc.get() & 0x10) != 0;
				boolean fz = (clockCycles.cc.get() & 0x100) != 0;
				switch (executePipeControl.iFn.get()) {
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
					throw new AssertionError();
				}
				break;
			default:
				result = true;
				break;
			}
			memoryPipeOutputs.cnd.set(result ? 1 : 0);
		}
		else {
			// Invalid
			memoryPipeOutputs.cnd.set(0);
		}
	}

	@Override
	protected void onHalt()
	{
		memoryPipeInputs.iCd.set(writebackPipeOutputs.iCd.get());
		memoryPipeInputs.iFn.set(writebackPipeOutputs.iFn.get());
		memoryPipeInputs.cnd.set(writebackPipeOutputs.cnd.get());
		memoryPipeInputs.valE.set(writebackPipeOutputs.valE.get());
		memoryPipeInputs.dstE.set(writebackPipeOutputs.dstE.get());
		memoryPipeInputs.dstM.set(writebackPipeOutputs.dstM.get());
		memoryPipeInputs.valP.set(writebackPipeOutputs.valP.get());
		if (writebackPipeOutputs.stat.get() == 1) {
			try {
				// Write memory
				switch (writebackPipeOutputs.iCd.get()) {
				case 0x4:
				case 0xA:
					pipeline.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valA.get());
					break;
				case 0x8:
					if (!ConditionUtil.usesLinkRegister(writebackPipeOutputs.iFn.get())) {
						pipeline.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valP.get());
					}
					break;
				}
				// Read memory
				switch (writebackPipeOutputs.iCd.get()) {
				case 0x5:
					memoryPipeInputs.valM.set(pipeline.readWord(writebackPipeOutputs.valE.get()));
					break;
				case 0xB:
				case 0x9:
				case 0xD:
					memoryPipeInputs.valM.set(pipeline.readWord(writebackPipeOutputs.valA.get()));
					break;
				case 0xE:
					switch (writebackPipeOutputs.iFn.get() & 0x8) {
					case 0x0:
						memoryPipeInputs.valM.set(writebackPipeOutputs.valE.get());
						break;
					case 0x8:
						memoryPipeInputs.valM.set(pipeline.readWord(writebackPipeOutputs.valE.get()));
						break;
					}
					break;
				case 0x8:
					if (ConditionUtil.isDirect(writebackPipeOutputs.iFn.get())) {
						pipeline.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valP.get());
					}
					else if (ConditionUtil.isRegisterTarget(writebackPipeOutputs.iFn.get())) {
						memoryPipeInputs.valM.set(writebackPipeOutputs.valA.get());
					}
					else if (ConditionUtil.usesLinkRegister(writebackPipeOutputs.iFn.get())) {
						memoryPipeInputs.valE.set(writebackPipeOutputs.valP.get());
						memoryPipeInputs.valM.set(ConditionUtil.isAddressTarget(writebackPipeOutputs.iFn.get()) ?
							writebackPipeOutputs.valE.get() :
							pipeline.readWord(writebackPipeOutputs.valE.get()));
					}
					break;
				}
				memoryPipeInputs.stat.set(writebackPipeOutputs.stat.get());
			}
			catch (InvalidAddressException e) {
				memoryPipeInputs.stat.set(2);
			}
		}
		else {
			memoryPipeInputs.stat.set(writebackPipeOutputs.stat.get());
		}
	}

	@Override
	protected void executeInstruction() throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException
	{
		if (writebackPipeInputs.stat.get() == 1) {
			try {
				// Do the actual write
				try {
					if (writebackPipeInputs.dstE.get() != 0xF && writebackPipeInputs.cnd.get() == 1) {
						state.writeValue(writebackPipeInputs.dstE.get(), writebackPipeInputs.valE.get());
					}
					if (writebackPipeInputs.dstM.get() != 0xF) {
						state.writeValue(writebackPipeInputs.dstM.get(), writebackPipeInputs.valM.get());
					}
					fetchPipeInputs.stat.set(writebackPipeInputs.stat.get());
				}
				catch (MemoryAccessException memEx) {
					throw new InvalidInstructionException(this, memEx);
				}
			}
			catch (InvalidInstructionException instrEx) {
				fetchPipeInputs.stat.set(3);
			}
		}
		else {
			// Pass through
			fetchPipeInputs.stat.set(writebackPipeInputs.stat.get());
		}
		if (fetchPipeInputs.stat.get() == 2) {
			throw new InvalidAddressException();
		}
		if (fetchPipeInputs.stat.get() == 3) {
			throw new InvalidInstructionException(this);
		}
		if (fetchPipeInputs.stat.get() == 4) {
			throw new HaltException(this);
		}
	}
}

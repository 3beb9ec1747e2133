package unnamed;

/**
 * A pipelined CPU with fetch, decode, execute, memory and write-back stages,
 * hazard detection, forwarding and prediction of the next fetch address.
 */
public class CpuPipeline extends CpuBase {

	/** Number of previous program counter values to keep track of */
	private static final int HISTORY_SIZE = 8;
	
	/** Number of values tracked so far */
	private int historyCount = 0;

	/** Index of the most recent program counter value */
	private int historyHead = HISTORY_SIZE - 1;

	/** Circular buffer of the most recent program counter values */
	private final int[] history = new int[HISTORY_SIZE];

	public CpuPipeline(String name, MemoryDevice memory) {
		super(name, memory);
	}

	@Override
	protected void reset() {
		resetState();
	}

	/**
	 * Returns whether the conditional jump in the memory stage was mispredicted.
	 */
	private boolean hasSignedOverflow() throws TimingException {
		return (
			    (memoryIn.ifun.get() != 0x0)
			    &&
			    (
			        ((memoryIn.valC.get() < memoryIn.valP.get()) ? 1 : 0)
			        !=
			        ((executed.cnd.get() == 0x1) ? 1 : 0)
			    )
	    );
	}
	
	/**
	 * Adds a value to the history, unless the history is full.
	 */
	private void pushHistory(int newValue) {
		if (historyCount < HISTORY_SIZE) {
			historyHead = (historyHead + 1) % HISTORY_SIZE;
			history[historyHead] = newValue;

			// Update count
			if (historyCount < HISTORY_SIZE) {
				historyCount++;
			}
		}
	}

	/**
	 * Returns whether the history is empty.
	 */
	private boolean isHistoryEmpty() {
		return (historyCount == 0);
	}

	/**
	 * Returns the most recent value and deletes it from the history.
	 */
	private int popHistory() {
		final int result = history[historyHead];
		// Update head and count
		historyHead = (historyHead + HISTORY_SIZE - 1) % HISTORY_SIZE;
		historyCount--;
		return result;
	}
	
	@Override
	protected void detectHazards() throws TimingException {
		final int memoryInInstruction = memoryIn.icode.get();

		// A mispredicted conditional jump cancels the instructions fetched after it
		if (memoryInInstruction == 0x7 && hasSignedOverflow()) {
			executeIn.bubble = true;
			memoryIn.bubble = true;
		}

		// A source register still waits for the value loaded by the instruction in execute
		else if ((decoded.srcA.get() != 0xf && decoded.srcA.get() == executeIn.dstM.get()) 
		         || 
		         (decoded.srcB.get() != 0xf && decoded.srcB.get() == executeIn.dstM.get()
		        	&& ((executeIn.icode.get() == 0x6) ||
		        	    (executeIn.icode.get() == 0x2)))
		        ) 
		{
			forward.stall = true;
			ifId.stall = true;
			executeIn.bubble = true;
			// The target comes from a register and is only known in execute
		} 
		else if (ConditionUtil.hasRegisterTarget(ifId.icode.get(), ifId.ifun.get())) {
			forward.stall = true;
			ifId.bubble = true;
		}
		// Hold fetching while the next address is still unknown
		else if (ifId.icode.get() != 0xe && !ConditionUtil.hasPendingTarget(ifId.icode.get(), ifId.ifun.get()) && executeIn.icode.get() != 0xe
				&& !ConditionUtil.hasPendingTarget(executeIn.icode.get(), executeIn.ifun.get())) {
			if ((ifId.icode.get() != 0x9) && (executeIn.icode.get() != 0x9) && (memoryIn.icode.get() != 0x9)) {
				if ((memoryInInstruction == 0x8 || memoryInInstruction == 0xe)
						&& ConditionUtil.isLateTarget(memoryIn.ifun.get())) {
					forward.stall = true;
					ifId.bubble = true;
				}
			} else {
				forward.stall = true;
				ifId.bubble = true;
			}
		} else {
			forward.stall = true;
			ifId.bubble = true;
		}
	}

	/**
	 * Selects the address of the next instruction to fetch.
	 */
	@Override
	protected void selectResult() throws TimingException {
		final int result;
		final int memoryInInstruction = memoryIn.icode.get();
		final int executeInInstruction = executeIn.icode.get();
		final int executeInCondition = executeIn.ifun.get();
		final int memoryInCondition = memoryIn.ifun.get();
		final int writeBackInInstruction = writeBackIn.icode.get();
		final int writeBackInCondition = writeBackIn.ifun.get();
		// A target held in a register is known once the instruction is in execute
		if (ConditionUtil.hasRegisterTarget(executeInInstruction, executeInCondition)) {
			result = executeIn.valA.get();
		} else {
			// A mispredicted conditional jump continues at the correct address
			if (memoryInInstruction == 0x7 && memoryInCondition != 0x0) {
				memoryIn.valP.get();

				if (hasSignedOverflow()) {
					if (executed.cnd.get() == 0x1) {
						result = memoryIn.valC.get();
					} else {
						result = memoryIn.valP.get();
					}
				} else {
					result = forward.predPc.get();
				}

			} else if (ConditionUtil.hasComputedTarget(memoryInInstruction, memoryInCondition) || ConditionUtil.hasAddressTarget(memoryInInstruction, memoryInCondition)) {
				result = memoryIn.valE.get();
			}
			// A return whose loaded address differs from the predicted one,
			// or a jump whose target was read in the memory stage, continues
			// at the loaded address
			else if ((writeBackInInstruction != 0x9) || (writeBackIn.valM.get() == writeBackIn.valP.get())) {
				if (writeBackInInstruction == 0x9 || ((writeBackInInstruction == 0x8 || writeBackInInstruction == 0xe)
						&& ConditionUtil.isLateTarget(writeBackInCondition))) {
					result = writeBackIn.valM.get();
				} else {
					// Otherwise keep the predicted address
					result = forward.predPc.get();
				}
			} else {
				result = writeBackIn.valM.get();
			}
		}
		fetch.pc.set(result);
	}

	/**
	 * Predicts the address of the instruction after the one just fetched.
	 */
	private void writeBack() throws TimingException {
		int result;
		if (fetch.stat.get() == 0x1) {
			switch (fetch.icode.get()) {
			case 0x7:
				{
					// Backward and unconditional jumps are predicted taken
					final int target = fetch.valC.get();
					final int next = fetch.valP.get();
					result = target >= next && fetch.ifun.get() != 0 ? next : target;
					break;
				}
			case 0x8:
				if (fetch.ifun.get() == 0x0) {
					result = fetch.valC.get();
					break;
				}
				// Other variants fall through to the return prediction
			case 0x9:
				if (isHistoryEmpty()) {
					result = fetch.valP.get();
				} else {
					// Pop result, then keep it as the next address
					result = popHistory();
					fetch.valP.set(result);
				}
				break;
			default:
				// Otherwise continue with the next instruction in sequence
				result = fetch.valP.get();
				break;
			}
		} else
			result = fetch.pc.get();
		fetch.predPc.set(result);
	}

	/**
	 * Fetches the instruction at the selected address, splits it into its
	 * fields and predicts the address of the one after it.
	 */
	@Override
	protected void decodeInstruction() throws TimingException {
		try {
			selectResult();

			fetch.icode.set(memory.readBytes(fetch.pc.get(), 1)[0].value() >>> 4);
			fetch.ifun.set(memory.readBytes(fetch.pc.get(), 1)[0].value() & 0xf);
	
			// Check that the function code is valid for the instruction
			switch (fetch.icode.get()) {
				case 0x0:
				case 0x1:
				case 0x3:
				case 0x9:
				case 0xa:
				case 0xb:
				case 0xd:
					switch (fetch.ifun.get()) {
						case 0x0:
							fetch.stat.set(0x1);
							break;
						default:
							fetch.stat.set(0x3);
							break;
					}
					break;
				case 0x2:
				case 0x7:
					switch (fetch.ifun.get()) {
						case 0x0:
						case 0x1:
						case 0x2:
						case 0x3:
						case 0x4:
						case 0x5:
						case 0x6:
							fetch.stat.set(0x1);
							break;
						default:
							fetch.stat.set(0x3);
							break;
					}
					break;
				case 0x4:
				case 0x5:
					switch (fetch.ifun.get()) {
						case 0x0:
						case 0x1:
						case 0x2:
						case 0x4:
							fetch.stat.set(0x1);
							break;
						default:
							fetch.stat.set(0x3);
							break;
					}
					break;
				case 0x6:
				case 0xc:
					switch (fetch.ifun.get()) {
						case 0x0:
						case 0x1:
						case 0x2:
						case 0x3:
						case 0x4:
						case 0x5:
						case 0x6:
							fetch.stat.set(0x1);
							break;
						default:
							fetch.stat.set(0x3);
							break;
					}
					break;
				case 0x8:
				case 0xe:
					// The low three bits select the index scale
					switch (fetch.ifun.get() & 0x7) {
						case 0x1:
						case 0x2:
						case 0x4:
							fetch.stat.set(0x1);
							break;
						default:
							if (!(fetch.icode.get() == 0x8) || !((fetch.ifun.get() & 0x7) == 0x0)) {
								fetch.stat.set(0x3);
							} else {
								fetch.stat.set(0x1);
							}
							break;
					}
					break;
				default:
					fetch.stat.set(0x3);
			}
	
			if (fetch.stat.get() == 0x1) {
				// Register A
				switch (fetch.icode.get()) {
					case 0x0:
						fetch.rA.set(0xf);
						// Halt
						fetch.stat.set(0x4);
						break;
					case 0x2:
					case 0x4:
					case 0x5:
					case 0x6:
					case 0xa:
					case 0xb:
						fetch.rA.set(memory.readBytes(fetch.pc.get() + 1, 1)[0].value() >>> 4);
						break;
					case 0x8:
						if (fetch.ifun.get() == 0x0)
							fetch.rA.set(0xf);
						else
							fetch.rA.set(memory.readBytes(fetch.pc.get() + 1, 1)[0].value() >>> 4);
						break;
					default:
						fetch.rA.set(0xf);
						break;
				}
	
				// Register B
				switch (fetch.icode.get()) {
					case 0x2:
					case 0x3:
					case 0x4:
					case 0x5:
					case 0x6:
					case 0xc:
					case 0xe:
						fetch.rB.set(memory.readBytes(fetch.pc.get() + 1, 1)[0].value() & 0xf);
					break;
					case 0x8:
						fetch.rB.set(ConditionUtil.usesLinkRegister(fetch.ifun.get()) ? memory.readBytes(fetch.pc.get() + 1, 1)[0].value() & 0xf : 0xf);
						break;
					default:
						fetch.rB.set(0xf);
						break;
				}
	
				// Constant
				switch (fetch.icode.get()) {
				case 0x3:
				case 0x4:
				case 0x5:
				case 0xc:
				case 0xe:
					fetch.valC.set(memory.fetchWord(fetch.pc.get() + 2));
					break;
				case 0x7:
					fetch.valC.set(memory.fetchWord(fetch.pc.get() + 1));
					break;
				case 0x8: {
					int pc = fetch.pc.get();
					fetch.valC.set(ConditionUtil.isRegisterTarget(fetch.ifun.get())
								? 0x0
								: memory.fetchWord(pc + (ConditionUtil.isDirect(fetch.ifun.get()) ? 0x1 : 0x2)));
					break;
				}
				default:
					fetch.valC.set(0x0);
					break;
				}
	
				// Address of the next instruction in sequence
				switch (fetch.icode.get()) {
				case 0x0:
				case 0x1:
				case 0x9:
				case 0xd:
					fetch.valP.set(fetch.pc.get() + 1);
					break;
				case 0x2:
				case 0x6:
				case 0xa:
				case 0xb:
					fetch.valP.set(fetch.pc.get() + 2);
					break;
				case 0x3:
				case 0x4:
				case 0x5:
				case 0xc:
				case 0xe:
					fetch.valP.set(fetch.pc.get() + 6);
					break;
				case 0x7:
					fetch.valP.set(fetch.pc.get() + 5);
					break;
				case 0x8:
					int pc = fetch.pc.get();
					switch (fetch.ifun.get()) {
						case 0x0:
							fetch.valP.set(pc + 5);
							break;
						case 0x8:
							fetch.valP.set(pc + 2);
							break;
						default:
							fetch.valP.set(pc + 6);
							break;
					}
					break;
				default:
					throw new AssertionError();
				}
			}
		} catch (InvalidAddressException e) {
			fetch.stat.set(0x2);
		}
		
		// Remember the return address of a call for predicting returns
		if (fetch.icode.get() == 0x8) {
			pushHistory(fetch.valP.get());
		}
		writeBack();
	}

	/**
	 * Returns the value of a register, forwarded from a later stage when
	 * an instruction there is about to write it.
	 */
	private int forwardValue(int reg) throws TimingException, MemoryAccessException {
		if (reg == 15) {
			// Register 15 stands for no register
			return 0;
		} else if ((reg == executeIn.dstE.get()) && (executed.cnd.get() == 1)) {
			return executed.valE.get();
		} else if (reg == memoryIn.dstM.get()) {
			return memoryOut.valM.get();
		} else if (reg == memoryIn.dstE.get() && memoryIn.cnd.get() == 1) {
			return memoryIn.valE.get();
		} else if (reg == writeBackIn.dstM.get()) {
			return writeBackIn.valM.get();
		} else if ((reg == writeBackIn.dstE.get()) && (writeBackIn.cnd.get() == 0x1)) {
			return writeBackIn.valE.get();
		} else {
			return memoryBus.read(reg);
		}
	}

	@Override
	protected void decode() throws TimingException {
		decoded.stat.set(ifId.stat.get());
		decoded.icode.set(ifId.icode.get());
		decoded.ifun.set(ifId.ifun.get());
		decoded.valC.set(ifId.valC.get());
		decoded.valP.set(ifId.valP.get());

		if (ifId.stat.get() == 1) {
			try {
				// Source register A
				switch (ifId.icode.get()) {
				case 0x2:
				case 0x4:
				case 0x6:
				case 0xa:
					decoded.srcA.set(ifId.rA.get());
					break;
				case 0x8:
					decoded.srcA.set(ifId.ifun.get() == 0x8 ? ifId.rA.get() : 0xf);
					break;
				case 0x9:
				case 0xb:
				case 0xd:
					// Stack pointer
					decoded.srcA.set(0x4);
					break;
				default:
					decoded.srcA.set(0xf);
					break;
				}

				// Source register B
				switch (ifId.icode.get()) {
				case 0x4:
				case 0x5:
				case 0x6:
				case 0xc:
				case 0xe:
					decoded.srcB.set(ifId.rB.get());
					break;
				case 0x8:
					decoded.srcB.set(ConditionUtil.usesLinkRegister(ifId.ifun.get()) ? ifId.rB.get() : 0x4);
					break;
				case 0x9:
				case 0xa:
				case 0xb:
				case 0xd:
					decoded.srcB.set(0x4);
					break;
				default:
					decoded.srcB.set(0xf);
				break;
				}
				
				// Destination of the ALU result
				switch (ifId.icode.get()) {
				case 0x2:
				case 0x3:
				case 0x6:
				case 0xc:
					decoded.dstE.set(ifId.rB.get());
					break;
				case 0x8:
					decoded.dstE.set(ConditionUtil.usesLinkRegister(ifId.ifun.get()) ? ifId.rA.get() : 0x4);
					break;
				case 0x9:
				case 0xa:
				case 0xb:
				case 0xd:
					decoded.dstE.set(0x4);
					break;
				default:
					decoded.dstE.set(0xf);
					break;
				}

				// Destination of the value read from memory
				switch (ifId.icode.get()) {
				case 0x5:
				case 0xb:
					decoded.dstM.set(ifId.rA.get());
					break;
				case 0xd:
					decoded.dstM.set(0x5);
					break;
				default:
					decoded.dstM.set(0xf);
				}
				
				try {
					decoded.valA.set(forwardValue(decoded.srcA.get()));
					decoded.valB.set(forwardValue(decoded.srcB.get()));
				} catch (MemoryAccessException e) {
					throw new InvalidInstructionException(this, e);
				}
			} catch (InvalidInstructionException e) {
				decoded.stat.set(0x3);
			}
		}
		if (decoded.stat.get() != 1) {
			decoded.srcA.set(0xf);
			decoded.srcB.set(0xf);
			decoded.dstE.set(0xf);
			decoded.dstM.set(0xf);
		}
	}

	@Override
	protected void execute() throws TimingException {
		executed.stat.set(executeIn.stat.get());
		executed.icode.set(executeIn.icode.get());
		executed.ifun.set(executeIn.ifun.get());
		executed.valC.set(executeIn.valC.get());
		executed.valA.set(executeIn.valA.get());
		executed.dstE.set(executeIn.dstE.get());
		executed.dstM.set(executeIn.dstM.get());
		executed.valP.set(executeIn.valP.get());

		if (executeIn.stat.get() == 1) {
			// Second ALU operand
			final int op2;
			switch (executeIn.icode.get()) {
			case 0x2:
			case 0x6:
				op2 = executeIn.valA.get();
				break;
			case 0x3:
			case 0x4:
			case 0x5:
			case 0xc:
			case 0xe:
				op2 = executeIn.valC.get();
				break;
			case 0x9:
			case 0xb:
				op2 = 4;
				break;
			case 0xa:
				op2 = -4;
				break;
			case 0x8:
				if (!ConditionUtil.usesLinkRegister(executeIn.ifun.get())) {
					op2 = -4;
				} else
				if (executeIn.ifun.get() == 0x8) {
					op2 = 0;
				} else
					op2 = executeIn.valC.get();
				break;
			default:
				op2 = 0;
				break;
			}

			// First ALU operand
			final int op1;
			switch (executeIn.icode.get()) {
			case 0x4:
			case 0x5:
			case 0x6:
			case 0x8:
			case 0x9:
			case 0xa:
			case 0xb:
			case 0xc:
			case 0xe:
				op1 = executeIn.valB.get();
				break;
			default:
				op1 = 0;
				break;
			}

			// Now we figure out what the operator is, and whether the flags are set
			final int operator;
			final int isALUC;

			switch (executeIn.icode.get()) {
			case 0x2:
			case 0x3:
			case 0x9:
			case 0xa:
			case 0xb:
				isALUC = 0;
				operator = 0;
				break;
			case 0x4:
			case 0x5:
			case 0x8:
			case 0xe:
				// Address computation with an optionally scaled index
				switch (executeIn.ifun.get() & 0x7) {
				case 0x0:
				case 0x1:
					isALUC = 0;
					operator = 0;
					break;
				case 0x2:
					isALUC = 0;
					operator = 7;
					break;
				case 0x4:
					isALUC = 0;
					operator = 8;
					break;
				default:
					isALUC = 0;
					operator = 0;
					break;
				}
				break;
			case 0x6:
			case 0xc:
				isALUC = 1;
				operator = executeIn.ifun.get();
				break;
			default:
				isALUC = 0;
				operator = 0;
				break;
			}
			
			// Figure out what the ALU result will be
			final int y;
			final int overflow;
			switch (operator) {
			case 0x0:
				// ADD
				y = op1 + op2;
				executed.valE.set(y);
				overflow = ((op1 < 0) == (op2 < 0)) && ((y < 0) != (op1 < 0)) ? 1 : 0;
				break;
			case 0x1:
				// SUB
				y = op1 - op2;
				executed.valE.set(y);
				overflow = ((op1 < 0) != (op2 < 0)) && ((y < 0) != (op1 < 0)) ? 1 : 0;
				break;
			case 0x2:
				// AND
				y = op1 & op2;
				executed.valE.set(y);
				overflow = 0;// Only arithmetic sets the overflow bit
				break;
			case 0x3:
				// XOR
				y = op1 ^ op2;
				executed.valE.set(y);
				overflow = 0;
				break;
			case 0x4:
				// MUL
				y = op1 * op2;
				executed.valE.set(y);
				overflow = op1 != 0 && (y / op1) != op2 ? 1 : 0;
				break;
			case 0x5:
				// DIV
				executed.valE.set(op2 == 0 ? op1 : op1 / op2);
				overflow = op2 == 0 ? 1 : 0; // Division by zero sets the overflow bit
				break;
			case 0x6:
				// MOD
				executed.valE.set(op2 == 0 ? op1 : op1 % op2);
				overflow = op2 == 0 ? 1 : 0;
				break;
			case 0x7:
				// op1 * 2 + op2
				y = (op1 << 1) + op2;
				executed.valE.set(y);
				overflow = ((op1 < 0) == (op2 < 0)) && ((y < 0) != (op1 < 0)) ? 1 : 0;
				break;
			case 0x8:
				// op1 * 4 + op2
				y = (op1 << 2) + op2;
				executed.valE.set(y);
				overflow = ((op1 < 0) == (op2 < 0)) && ((y < 0) != (op1 < 0)) ? 1 : 0;
				break;
			default:
				overflow = 0;
				break;
			}
			
			// Only the arithmetic and logic instructions set the flags;
			// all others keep the current ones.
			if (isALUC == 1) {
				final int flags = 
						((executed.valE.get() == 0) ? 0x100 : 0x0)	// zero
						| (executed.valE.get() < 0 ? 0x10 : 0x0) 	// sign
						| (overflow != 0 ? 0x1 : 0x0); 			// overflow
				flagsOut.cc.set(flags);
			} else {
				flagsOut.cc.set(flagsIn.cc.get());
			}
			
			// Figure out if the conditional move or jump will take effect
			final boolean defaultResult;
			switch (executeIn.icode.get()) {
			case 0x2:
			case 0x7:
				{
					final boolean zeroFlag = (flagsIn.cc.get() & 0x100) != 0;
					final boolean signFlag = (flagsIn.cc.get() & 0x10) != 0;
					final boolean overflowFlag = (flagsIn.cc.get() & 0x1) != 0;
					
					switch (executeIn.ifun.get()) {
					case 0x0:
						defaultResult = true;
						break;
					case 0x1:
						defaultResult = (signFlag ^ overflowFlag) | zeroFlag;
						break;
					case 0x2:
						defaultResult = signFlag ^ overflowFlag;
						break;
					case 0x3:
						defaultResult = zeroFlag;
						break;
					case 0x4:
						defaultResult = !zeroFlag;
						break;
					case 0x5:
						defaultResult = !(signFlag ^ overflowFlag);
						break;
					case 0x6:
						defaultResult = !(signFlag ^ overflowFlag) & !zeroFlag;
						break;
					default:
						throw new AssertionError();
					}
					break;
				}
			default:
				// All other instructions always take effect
				defaultResult = true;
				break;
			}

			executed.cnd.set(defaultResult ? 1 : 0);
		} else {
			executed.cnd.set(0x0);
		}
	}

	@Override
	protected void memoryAccess() {
		// These output registers are passed on every cycle
		memoryOut.icode.set(memoryIn.icode.get());
		memoryOut.ifun.set(memoryIn.ifun.get());
		memoryOut.cnd.set(memoryIn.cnd.get());
		memoryOut.valE.set(memoryIn.valE.get());
		memoryOut.dstE.set(memoryIn.dstE.get());
		memoryOut.dstM.set(memoryIn.dstM.get());
		memoryOut.valP.set(memoryIn.valP.get());

		if (memoryIn.stat.get() == 0x1) {
			try {
				switch (memoryIn.icode.get()) {
					case 0x4:
					case 0xa:
						// Store A at the computed address
						memory.writeWord(memoryIn.valE.get(), memoryIn.valA.get());
						break;
					case 0x5:
						memoryOut.valM.set(memory.readWord(memoryIn.valE.get()));
						break;
					case 0x8:
						// Variants that don't link through a register push the return address
						if (!ConditionUtil.usesLinkRegister(memoryIn.ifun.get())) {
							memory.writeWord(memoryIn.valE.get(), memoryIn.valP.get());
						}
						if (ConditionUtil.isDirect(memoryIn.ifun.get())) {
							memory.writeWord(memoryIn.valE.get(), memoryIn.valP.get());
						} else {
							if (ConditionUtil.isRegisterTarget(memoryIn.ifun.get())) {
								memoryOut.valM.set(memoryIn.valA.get());
							} else if (ConditionUtil.usesLinkRegister(memoryIn.ifun.get())) {
								// The return address goes to the link register
								memoryOut.valE.set(memoryIn.valP.get());
								memoryOut.valM.set(ConditionUtil.isAddressTarget(memoryIn.ifun.get()) ? memoryIn.valE.get() : memory.readWord(memoryIn.valE.get()));
							}
						}
						break;
					case 0x9:
					case 0xb:
					case 0xd:
						// Read the value at the stack pointer
						memoryOut.valM.set(memory.readWord(memoryIn.valA.get()));
						break;
					case 0xe:
						switch (memoryIn.ifun.get() & 0x8) {
						case 0x0:
							memoryOut.valM.set(memoryIn.valE.get());
							break;
						case 0x8:
							memoryOut.valM.set(memory.readWord(memoryIn.valE.get()));
							break;
						}
						break;
					default:
						break;
				}
	
				memoryOut.stat.set(memoryIn.stat.get());
			} catch (InvalidAddressException e) {
				memoryOut.stat.set(0x2);
			}
		} else
			memoryOut.stat.set(memoryIn.stat.get());
	}

	@Override
	protected void handleExceptions() throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException {
		if (writeBackIn.stat.get() == 0x1) {
			try {
				try {
					// Write back the ALU result
					if ((writeBackIn.dstE.get() != 0xf) && (writeBackIn.cnd.get() == 0x1))
						memoryBus.write(writeBackIn.dstE.get(), writeBackIn.valE.get());
					// Write back the value read from memory
					if (writeBackIn.dstM.get() != 0xf) {
						memoryBus.write(writeBackIn.dstM.get(), writeBackIn.valM.get());
					}
					writeBackOut.stat.set(writeBackIn.stat.get());
				} catch (MemoryAccessException e) {
					throw new InvalidInstructionException(this, e);
				}
			} catch (InvalidInstructionException e) {
				writeBackOut.stat.set(0x3);
			}
		} else {
			writeBackOut.stat.set(writeBackIn.stat.get());
		}
		
		if (writeBackOut.stat.get() == 0x2) {
			throw new InvalidAddressException();
		} else if (writeBackOut.stat.get() == 0x3) {
			throw new InvalidInstructionException(this);
		} else if (writeBackOut.stat.get() == 0x4) {
			throw new HaltException(this);
		}
	}
}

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
	protected void step() throws InvalidInstructionException, InvalidAddressException, HaltException, TimingException, ImplementationException {
		stepParallel();
	}

	/**
	 * Returns whether the conditional jump in the memory stage was mispredicted.
	 */
	private boolean isMispredicted() throws TimingException {
		return (
			    (memoryOutputs.iFn.get() != 0x0)
			    &&
			    (
			        ((memoryOutputs.valC.get() < memoryOutputs.valP.get()) ? 1 : 0)
			        !=
			        ((memoryOutputs.cnd.get() == 0x1) ? 1 : 0)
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
		final int memoryInInstruction = memoryOutputs.iCd.get();

		// A mispredicted conditional jump cancels the instructions fetched after it
		if (memoryInInstruction == 0x7 && isMispredicted()) {
			executeOutputs.bubble = true;
			memoryOutputs.bubble = true;
		}

		// A source register still waits for the value loaded by the instruction in execute
		else if ((executeInputs.srcA.get() != 0xf && executeInputs.srcA.get() == executeOutputs.dstM.get()) 
		         || 
		         (executeInputs.srcB.get() != 0xf && executeInputs.srcB.get() == executeOutputs.dstM.get())
		        ) 
		{
			fetchOutputs.stall = true;
			decodeOutputs.stall = true;
			executeOutputs.bubble = true;
			// The target comes from a register and is only known in execute
		} 
		else if (ConditionUtil.hasRegisterTarget(decodeOutputs.iCd.get(), decodeOutputs.iFn.get())) {
			fetchOutputs.stall = true;
			decodeOutputs.bubble = true;
		}
		// Hold fetching while the next address is still unknown
		else if (decodeOutputs.iCd.get() != 0xe && !ConditionUtil.hasPendingTarget(decodeOutputs.iCd.get(), decodeOutputs.iFn.get()) && executeOutputs.iCd.get() != 0xe
				&& !ConditionUtil.hasPendingTarget(executeOutputs.iCd.get(), executeOutputs.iFn.get())) {
			if ((decodeOutputs.iCd.get() != 0x9) && (executeOutputs.iCd.get() != 0x9) && (memoryOutputs.iCd.get() != 0x9)) {
				if ((memoryInInstruction == 0x8 || memoryInInstruction == 0xe)
						&& ConditionUtil.isLateTarget(memoryOutputs.iFn.get())) {
					fetchOutputs.stall = true;
					decodeOutputs.bubble = true;
				}
			} else {
				fetchOutputs.stall = true;
				decodeOutputs.bubble = true;
			}
		} else {
			fetchOutputs.stall = true;
			decodeOutputs.bubble = true;
		}
	}

	/**
	 * Selects the address of the next instruction to fetch.
	 */
	protected void selectPc() throws TimingException {
		final int result;
		final int memoryInInstruction = memoryOutputs.iCd.get();
		final int executeInInstruction = executeOutputs.iCd.get();
		final int executeInCondition = executeOutputs.iFn.get();
		final int memoryInCondition = memoryOutputs.iFn.get();
		final int writeBackInInstruction = writebackOutputs.iCd.get();
		final int writeBackInCondition = writebackOutputs.iFn.get();
		// A target held in a register is known once the instruction is in execute
		if (ConditionUtil.hasRegisterTarget(executeInInstruction, executeInCondition)) {
			result = executeOutputs.valA.get();
		} else {
			// A mispredicted conditional jump continues at the correct address
			if (memoryInInstruction == 0x7 && memoryInCondition != 0x0) {
				memoryOutputs.valP.get();

				if (isMispredicted()) {
					if (memoryOutputs.cnd.get() == 0x1) {
						result = memoryOutputs.valC.get();
					} else {
						result = memoryOutputs.valP.get();
					}
				} else {
					result = fetchOutputs.pc.get();
				}

			} else if (ConditionUtil.hasComputedTarget(memoryInInstruction, memoryInCondition) || ConditionUtil.hasAddressTarget(memoryInInstruction, memoryInCondition)) {
				result = memoryOutputs.valE.get();
			}
			// A return whose loaded address differs from the predicted one,
			// or a jump whose target was read in the memory stage, continues
			// at the loaded address
			else if ((writeBackInInstruction != 0x9) || (writebackOutputs.valM.get() == writebackOutputs.valP.get())) {
				if (writeBackInInstruction == 0x9 || ((writeBackInInstruction == 0x8 || writeBackInInstruction == 0xe)
						&& ConditionUtil.isLateTarget(writeBackInCondition))) {
					result = writebackOutputs.valM.get();
				} else {
					// Otherwise keep the predicted address
					result = fetchOutputs.pc.get();
				}
			} else {
				result = writebackOutputs.valM.get();
			}
		}
		decodeInputs.pc.set(result);
	}

	/**
	 * Predicts the address of the instruction after the one just fetched.
	 */
	private void predictPc() throws TimingException {
		int result;
		if (decodeInputs.stat.get() == 0x1) {
			switch (decodeInputs.iCd.get()) {
			case 0x7:
				{
					// Backward and unconditional jumps are predicted taken
					final int target = decodeInputs.valC.get();
					final int next = decodeInputs.valP.get();
					result = target >= next && decodeInputs.iFn.get() != 0 ? next : target;
					break;
				}
			case 0x8:
				if (decodeInputs.iFn.get() == 0x0) {
					result = decodeInputs.valC.get();
					break;
				}
				// Other variants fall through to the return prediction
			case 0x9:
				if (isHistoryEmpty()) {
					result = decodeInputs.valP.get();
				} else {
					// Pop result, then keep it as the next address
					result = popHistory();
					decodeInputs.valP.set(result);
				}
				break;
			default:
				// Otherwise continue with the next instruction in sequence
				result = decodeInputs.valP.get();
				break;
			}
		} else
			result = decodeInputs.pc.get();
		decodeInputs.prPC.set(result);
	}

	/**
	 * Fetches the instruction at the selected address, splits it into its
	 * fields and predicts the address of the one after it.
	 */
	@Override
	protected void onReset() throws TimingException {
		try {
			selectPc();

			decodeInputs.iCd.set(memory.readRegisters(decodeInputs.pc.get(), 1)[0].value() >>> 4);
			decodeInputs.iFn.set(memory.readRegisters(decodeInputs.pc.get(), 1)[0].value() & 0xf);
	
			// Check that the function code is valid for the instruction
			switch (decodeInputs.iCd.get()) {
				case 0x0:
				case 0x1:
				case 0x3:
				case 0x9:
				case 0xa:
				case 0xb:
				case 0xd:
					switch (decodeInputs.iFn.get()) {
						case 0x0:
							decodeInputs.stat.set(0x1);
							break;
						default:
							decodeInputs.stat.set(0x3);
							break;
					}
					break;
				case 0x2:
				case 0x7:
					switch (decodeInputs.iFn.get()) {
						case 0x0:
						case 0x1:
						case 0x2:
						case 0x3:
						case 0x4:
						case 0x5:
						case 0x6:
							decodeInputs.stat.set(0x1);
							break;
						default:
							decodeInputs.stat.set(0x3);
							break;
					}
					break;
				case 0x4:
				case 0x5:
					switch (decodeInputs.iFn.get()) {
						case 0x0:
						case 0x1:
						case 0x2:
						case 0x4:
							decodeInputs.stat.set(0x1);
							break;
						default:
							decodeInputs.stat.set(0x3);
							break;
					}
					break;
				case 0x6:
				case 0xc:
					switch (decodeInputs.iFn.get()) {
						case 0x0:
						case 0x1:
						case 0x2:
						case 0x3:
						case 0x4:
						case 0x5:
						case 0x6:
							decodeInputs.stat.set(0x1);
							break;
						default:
							decodeInputs.stat.set(0x3);
							break;
					}
					break;
				case 0x8:
				case 0xe:
					// The low three bits select the index scale
					switch (decodeInputs.iFn.get() & 0x7) {
						case 0x1:
						case 0x2:
						case 0x4:
							decodeInputs.stat.set(0x1);
							break;
						default:
							if (!(decodeInputs.iCd.get() == 0x8) || !((decodeInputs.iFn.get() & 0x7) == 0x0)) {
								decodeInputs.stat.set(0x3);
							} else {
								decodeInputs.stat.set(0x1);
							}
							break;
					}
					break;
				default:
					decodeInputs.stat.set(0x3);
			}
	
			if (decodeInputs.stat.get() == 0x1) {
				// Register A
				switch (decodeInputs.iCd.get()) {
					case 0x0:
						decodeInputs.rA.set(0xf);
						// Halt
						decodeInputs.stat.set(0x4);
						break;
					case 0x2:
					case 0x4:
					case 0x5:
					case 0x6:
					case 0xa:
					case 0xb:
						decodeInputs.rA.set(memory.readRegisters(decodeInputs.pc.get() + 1, 1)[0].value() >>> 4);
						break;
					case 0x8:
						if (decodeInputs.iFn.get() == 0x0)
							decodeInputs.rA.set(0xf);
						else
							decodeInputs.rA.set(memory.readRegisters(decodeInputs.pc.get() + 1, 1)[0].value() >>> 4);
						break;
					default:
						decodeInputs.rA.set(0xf);
						break;
				}
	
				// Register B
				switch (decodeInputs.iCd.get()) {
					case 0x2:
					case 0x3:
					case 0x4:
					case 0x5:
					case 0x6:
					case 0xc:
					case 0xe:
						decodeInputs.rB.set(memory.readRegisters(decodeInputs.pc.get() + 1, 1)[0].value() & 0xf);
					break;
					case 0x8:
						decodeInputs.rB.set(ConditionUtil.usesLinkRegister(decodeInputs.iFn.get()) ? memory.readRegisters(decodeInputs.pc.get() + 1, 1)[0].value() & 0xf : 0xf);
						break;
					default:
						decodeInputs.rB.set(0xf);
						break;
				}
	
				// Constant
				switch (decodeInputs.iCd.get()) {
				case 0x3:
				case 0x4:
				case 0x5:
				case 0xc:
				case 0xe:
					decodeInputs.valC.set(memory.readWordUnchecked(decodeInputs.pc.get() + 2));
					break;
				case 0x7:
					decodeInputs.valC.set(memory.readWordUnchecked(decodeInputs.pc.get() + 1));
					break;
				case 0x8: {
					int pc = decodeInputs.pc.get();
					decodeInputs.valC.set(ConditionUtil.isRegisterTarget(decodeInputs.iFn.get())
								? 0x0
								: memory.readWordUnchecked(pc + (ConditionUtil.isDirect(decodeInputs.iFn.get()) ? 0x1 : 0x2)));
					break;
				}
				default:
					decodeInputs.valC.set(0x0);
					break;
				}
	
				// Address of the next instruction in sequence
				switch (decodeInputs.iCd.get()) {
				case 0x0:
				case 0x1:
				case 0x9:
				case 0xd:
					decodeInputs.valP.set(decodeInputs.pc.get() + 1);
					break;
				case 0x2:
				case 0x6:
				case 0xa:
				case 0xb:
					decodeInputs.valP.set(decodeInputs.pc.get() + 2);
					break;
				case 0x3:
				case 0x4:
				case 0x5:
				case 0xc:
				case 0xe:
					decodeInputs.valP.set(decodeInputs.pc.get() + 6);
					break;
				case 0x7:
					decodeInputs.valP.set(decodeInputs.pc.get() + 5);
					break;
				case 0x8:
					int pc = decodeInputs.pc.get();
					switch (decodeInputs.iFn.get()) {
						case 0x0:
							decodeInputs.valP.set(pc + 5);
							break;
						case 0x8:
							decodeInputs.valP.set(pc + 2);
							break;
						default:
							decodeInputs.valP.set(pc + 6);
							break;
					}
					break;
				default:
					throw new AssertionError();
				}
			}
		} catch (InvalidAddressException e) {
			decodeInputs.stat.set(0x2);
		}
		
		// Remember the return address of a call for predicting returns
		if (decodeInputs.stat.get() == 0x1 && decodeInputs.iCd.get() == 0x8) {
			pushHistory(decodeInputs.valP.get());
		}
		predictPc();
	}

	/**
	 * Returns the value of a register, forwarded from a later stage when
	 * an instruction there is about to write it.
	 */
	private int forwardValue(int reg) throws TimingException, MemoryAccessException {
		if (reg == 15) {
			// Register 15 stands for no register
			return 0;
		} else if ((reg == executeOutputs.dstE.get()) && (memoryInputs.cnd.get() == 1)) {
			return memoryInputs.valE.get();
		} else if (reg == memoryOutputs.dstM.get()) {
			return writebackInputs.valM.get();
		} else if (reg == memoryOutputs.dstE.get() && memoryOutputs.cnd.get() == 1) {
			return memoryOutputs.valE.get();
		} else if (reg == writebackOutputs.dstM.get()) {
			return writebackOutputs.valM.get();
		} else if ((reg == writebackOutputs.dstE.get()) && (writebackOutputs.cnd.get() == 0x1)) {
			return writebackOutputs.valE.get();
		} else {
			return state.readValue(reg);
		}
	}

	@Override
	protected void onStart() throws TimingException {
		executeInputs.stat.set(decodeOutputs.stat.get());
		executeInputs.icode.set(decodeOutputs.iCd.get());
		executeInputs.ifun.set(decodeOutputs.iFn.get());
		executeInputs.constant.set(decodeOutputs.valC.get());
		executeInputs.nextPC.set(decodeOutputs.valP.get());

		if (decodeOutputs.stat.get() == 1) {
			try {
				// Source register A
				switch (decodeOutputs.iCd.get()) {
				case 0x2:
				case 0x4:
				case 0x6:
				case 0xa:
					executeInputs.srcA.set(decodeOutputs.rA.get());
					break;
				case 0x8:
					executeInputs.srcA.set(decodeOutputs.iFn.get() == 0x8 ? decodeOutputs.rA.get() : 0xf);
					break;
				case 0x9:
				case 0xb:
				case 0xd:
					// Stack pointer
					executeInputs.srcA.set(0x4);
					break;
				default:
					executeInputs.srcA.set(0xf);
					break;
				}

				// Source register B
				switch (decodeOutputs.iCd.get()) {
				case 0x4:
				case 0x5:
				case 0x6:
				case 0xc:
				case 0xe:
					executeInputs.srcB.set(decodeOutputs.rB.get());
					break;
				case 0x8:
					executeInputs.srcB.set(ConditionUtil.usesLinkRegister(decodeOutputs.iFn.get()) ? decodeOutputs.rB.get() : 0x4);
					break;
				case 0x9:
				case 0xa:
				case 0xb:
				case 0xd:
					executeInputs.srcB.set(0x4);
					break;
				default:
					executeInputs.srcB.set(0xf);
				break;
				}
				
				// Destination of the ALU result
				switch (decodeOutputs.iCd.get()) {
				case 0x2:
				case 0x3:
				case 0x6:
				case 0xc:
					executeInputs.dstE.set(decodeOutputs.rB.get());
					break;
				case 0x8:
					executeInputs.dstE.set(ConditionUtil.usesLinkRegister(decodeOutputs.iFn.get()) ? decodeOutputs.rA.get() : 0x4);
					break;
				case 0x9:
				case 0xa:
				case 0xb:
				case 0xd:
					executeInputs.dstE.set(0x4);
					break;
				default:
					executeInputs.dstE.set(0xf);
					break;
				}

				// Destination of the value read from memory
				switch (decodeOutputs.iCd.get()) {
				case 0x5:
				case 0xb:
					executeInputs.dstM.set(decodeOutputs.rA.get());
					break;
				case 0xd:
					executeInputs.dstM.set(0x5);
					break;
				default:
					executeInputs.dstM.set(0xf);
				}
				
				try {
					executeInputs.valA.set(forwardValue(executeInputs.srcA.get()));
					executeInputs.valB.set(forwardValue(executeInputs.srcB.get()));
				} catch (MemoryAccessException e) {
					throw new InvalidInstructionException(this, e);
				}
			} catch (InvalidInstructionException e) {
				executeInputs.stat.set(0x3);
			}
		}
		if (executeInputs.stat.get() != 1) {
			executeInputs.srcA.set(0xf);
			executeInputs.srcB.set(0xf);
			executeInputs.dstE.set(0xf);
			executeInputs.dstM.set(0xf);
		}
	}

	@Override
	protected void onStop() throws TimingException {
		memoryInputs.stat.set(executeOutputs.stat.get());
		memoryInputs.iCd.set(executeOutputs.iCd.get());
		memoryInputs.iFn.set(executeOutputs.iFn.get());
		memoryInputs.valC.set(executeOutputs.valC.get());
		memoryInputs.valA.set(executeOutputs.valA.get());
		memoryInputs.dstE.set(executeOutputs.dstE.get());
		memoryInputs.dstM.set(executeOutputs.dstM.get());
		memoryInputs.valP.set(executeOutputs.valP.get());

		if (executeOutputs.stat.get() == 1) {
			// Second ALU operand
			final int op2;
			switch (executeOutputs.iCd.get()) {
			case 0x2:
			case 0x6:
				op2 = executeOutputs.valA.get();
				break;
			case 0x3:
			case 0x4:
			case 0x5:
			case 0xc:
			case 0xe:
				op2 = executeOutputs.valC.get();
				break;
			case 0x9:
			case 0xb:
				op2 = 4;
				break;
			case 0xa:
				op2 = -4;
				break;
			case 0x8:
				if (!ConditionUtil.usesLinkRegister(executeOutputs.iFn.get())) {
					op2 = -4;
				} else
				if (executeOutputs.iFn.get() == 0x8) {
					op2 = 0;
				} else
					op2 = executeOutputs.valC.get();
				break;
			default:
				op2 = 0;
				break;
			}

			// First ALU operand
			final int op1;
			switch (executeOutputs.iCd.get()) {
			case 0x4:
			case 0x5:
			case 0x6:
			case 0x8:
			case 0x9:
			case 0xa:
			case 0xb:
			case 0xc:
			case 0xe:
				op1 = executeOutputs.valB.get();
				break;
			default:
				op1 = 0;
				break;
			}

			// Now we figure out what the operator is, and whether the flags are set
			final int operator;
			final int isALUC;

			switch (executeOutputs.iCd.get()) {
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
				switch (executeOutputs.iFn.get() & 0x7) {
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
				operator = executeOutputs.iFn.get();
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
				memoryInputs.valE.set(y);
				overflow = ((op1 < 0) == (op2 < 0)) && ((y < 0) != (op1 < 0)) ? 1 : 0;
				break;
			case 0x1:
				// SUB
				y = op1 - op2;
				memoryInputs.valE.set(y);
				overflow = ((op1 < 0) != (op2 < 0)) && ((y < 0) != (op1 < 0)) ? 1 : 0;
				break;
			case 0x2:
				// AND
				y = op1 & op2;
				memoryInputs.valE.set(y);
				overflow = 0;// Only arithmetic sets the overflow bit
				break;
			case 0x3:
				// XOR
				y = op1 ^ op2;
				memoryInputs.valE.set(y);
				overflow = 0;
				break;
			case 0x4:
				// MUL
				y = op1 * op2;
				memoryInputs.valE.set(y);
				overflow = op1 != 0 && (y / op1) != op2 ? 1 : 0;
				break;
			case 0x5:
				// DIV
				memoryInputs.valE.set(op2 == 0 ? op1 : op1 / op2);
				overflow = op2 == 0 ? 1 : 0; // Division by zero sets the overflow bit
				break;
			case 0x6:
				// MOD
				memoryInputs.valE.set(op2 == 0 ? op1 : op1 % op2);
				overflow = op2 == 0 ? 1 : 0;
				break;
			case 0x7:
				// op1 * 2 + op2
				y = (op1 << 1) + op2;
				memoryInputs.valE.set(y);
				overflow = ((op1 < 0) == (op2 < 0)) && ((y < 0) != (op1 < 0)) ? 1 : 0;
				break;
			case 0x8:
				// op1 * 4 + op2
				y = (op1 << 2) + op2;
				memoryInputs.valE.set(y);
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
						((memoryInputs.valE.get() == 0) ? 0x100 : 0x0)	// zero
						| (memoryInputs.valE.get() < 0 ? 0x10 : 0x0) 	// sign
						| (overflow != 0 ? 0x1 : 0x0); 			// overflow
				pcInputs.cc.set(flags);
			} else {
				pcInputs.cc.set(pcOutputs.cc.get());
			}
			
			// Figure out if the conditional move or jump will take effect
			final boolean cnd;
			switch (executeOutputs.iCd.get()) {
			case 0x2:
			case 0x7:
				{
					final boolean zeroFlag = (pcOutputs.cc.get() & 0x100) != 0;
					final boolean signFlag = (pcOutputs.cc.get() & 0x10) != 0;
					final boolean overflowFlag = (pcOutputs.cc.get() & 0x1) != 0;
					
					switch (executeOutputs.iFn.get()) {
					case 0x0:
						cnd = true;
						break;
					case 0x1:
						cnd = (signFlag ^ overflowFlag) | zeroFlag;
						break;
					case 0x2:
						cnd = signFlag ^ overflowFlag;
						break;
					case 0x3:
						cnd = zeroFlag;
						break;
					case 0x4:
						cnd = !zeroFlag;
						break;
					case 0x5:
						cnd = !(signFlag ^ overflowFlag);
						break;
					case 0x6:
						cnd = !(signFlag ^ overflowFlag) & !zeroFlag;
						break;
					default:
						throw new AssertionError();
					}
					break;
				}
			default:
				// All other instructions always take effect
				cnd = true;
				break;
			}

			memoryInputs.cnd.set(cnd ? 1 : 0);
		} else {
			memoryInputs.cnd.set(0x0);
		}
	}

	@Override
	protected void onHalt() {
		// These output registers are passed on every cycle
		writebackInputs.iCd.set(memoryOutputs.iCd.get());
		writebackInputs.iFn.set(memoryOutputs.iFn.get());
		writebackInputs.cnd.set(memoryOutputs.cnd.get());
		writebackInputs.valE.set(memoryOutputs.valE.get());
		writebackInputs.dstE.set(memoryOutputs.dstE.get());
		writebackInputs.dstM.set(memoryOutputs.dstM.get());
		writebackInputs.valP.set(memoryOutputs.valP.get());

		if (memoryOutputs.stat.get() == 0x1) {
			try {
				switch (memoryOutputs.iCd.get()) {
					case 0x4:
					case 0xa:
						// Store A at the computed address
						memory.writeWord(memoryOutputs.valE.get(), memoryOutputs.valA.get());
						break;
					case 0x5:
						writebackInputs.valM.set(memory.readWord(memoryOutputs.valE.get()));
						break;
					case 0x8:
						// Variants that don't link through a register push the return address
						if (!ConditionUtil.usesLinkRegister(memoryOutputs.iFn.get())) {
							memory.writeWord(memoryOutputs.valE.get(), memoryOutputs.valP.get());
						}
						if (ConditionUtil.isDirect(memoryOutputs.iFn.get())) {
							memory.writeWord(memoryOutputs.valE.get(), memoryOutputs.valP.get());
						} else {
							if (ConditionUtil.isRegisterTarget(memoryOutputs.iFn.get())) {
								writebackInputs.valM.set(memoryOutputs.valA.get());
							} else if (ConditionUtil.usesLinkRegister(memoryOutputs.iFn.get())) {
								// The return address goes to the link register
								writebackInputs.valE.set(memoryOutputs.valP.get());
								writebackInputs.valM.set(ConditionUtil.isAddressTarget(memoryOutputs.iFn.get()) ? memoryOutputs.valE.get() : memory.readWord(memoryOutputs.valE.get()));
							}
						}
						break;
					case 0x9:
					case 0xb:
					case 0xd:
						// Read the value at the stack pointer
						writebackInputs.valM.set(memory.readWord(memoryOutputs.valA.get()));
						break;
					case 0xe:
						switch (memoryOutputs.iFn.get() & 0x8) {
						case 0x0:
							writebackInputs.valM.set(memoryOutputs.valE.get());
							break;
						case 0x8:
							writebackInputs.valM.set(memory.readWord(memoryOutputs.valE.get()));
							break;
						}
						break;
					default:
						break;
				}
	
				writebackInputs.stat.set(memoryOutputs.stat.get());
			} catch (InvalidAddressException e) {
				writebackInputs.stat.set(0x2);
				writebackInputs.valM.set(0x0);
			}
		} else
			writebackInputs.stat.set(memoryOutputs.stat.get());
	}

	@Override
	protected void executeInstruction() throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException {
		if (writebackOutputs.stat.get() == 0x1) {
			try {
				try {
					// Write back the ALU result
					if ((writebackOutputs.dstE.get() != 0xf) && (writebackOutputs.cnd.get() == 0x1))
						state.writeValue(writebackOutputs.dstE.get(), writebackOutputs.valE.get());
					// Write back the value read from memory
					if (writebackOutputs.dstM.get() != 0xf) {
						state.writeValue(writebackOutputs.dstM.get(), writebackOutputs.valM.get());
					}
					fetchInputs.stat.set(writebackOutputs.stat.get());
				} catch (MemoryAccessException e) {
					throw new InvalidInstructionException(this, e);
				}
			} catch (InvalidInstructionException e) {
				fetchInputs.stat.set(0x3);
			}
		} else {
			fetchInputs.stat.set(writebackOutputs.stat.get());
		}
		
		if (fetchInputs.stat.get() == 0x2) {
			throw new InvalidAddressException();
		} else if (fetchInputs.stat.get() == 0x3) {
			throw new InvalidInstructionException(this);
		} else if (fetchInputs.stat.get() == 0x4) {
			throw new HaltException(this);
		}
	}
}

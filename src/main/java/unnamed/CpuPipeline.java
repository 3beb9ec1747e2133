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
			    (writebackPipeOutputs.iFn.get() != 0x0)
			    &&
			    (
			        ((writebackPipeOutputs.valC.get() < writebackPipeOutputs.valP.get()) ? 1 : 0)
			        !=
			        ((writebackPipeOutputs.cnd.get() == 0x1) ? 1 : 0)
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
		final int memoryInInstruction = writebackPipeOutputs.iCd.get();

		// A mispredicted conditional jump cancels the instructions fetched after it
		if (memoryInInstruction == 0x7 && isMispredicted()) {
			executePipeControl.bubble = true;
			writebackPipeOutputs.bubble = true;
		}

		// A source register still waits for the value loaded by the instruction in execute
		else if ((executePipeInputs.srcA.get() != 0xf && executePipeInputs.srcA.get() == executePipeControl.dstM.get()) 
		         || 
		         (executePipeInputs.srcB.get() != 0xf && executePipeInputs.srcB.get() == executePipeControl.dstM.get())
		        ) 
		{
			fetchPipeControl.stall = true;
			decodePipeControl.stall = true;
			executePipeControl.bubble = true;
			// The target comes from a register and is only known in execute
		} 
		else if (ConditionUtil.hasRegisterTarget(decodePipeControl.iCd.get(), decodePipeControl.iFn.get())) {
			fetchPipeControl.stall = true;
			decodePipeControl.bubble = true;
		}
		// Hold fetching while the next address is still unknown
		else if (decodePipeControl.iCd.get() != 0xe && !ConditionUtil.hasPendingTarget(decodePipeControl.iCd.get(), decodePipeControl.iFn.get()) && executePipeControl.iCd.get() != 0xe
				&& !ConditionUtil.hasPendingTarget(executePipeControl.iCd.get(), executePipeControl.iFn.get())) {
			if ((decodePipeControl.iCd.get() != 0x9) && (executePipeControl.iCd.get() != 0x9) && (writebackPipeOutputs.iCd.get() != 0x9)) {
				if ((memoryInInstruction == 0x8 || memoryInInstruction == 0xe)
						&& ConditionUtil.isLateTarget(writebackPipeOutputs.iFn.get())) {
					fetchPipeControl.stall = true;
					decodePipeControl.bubble = true;
				}
			} else {
				fetchPipeControl.stall = true;
				decodePipeControl.bubble = true;
			}
		} else {
			fetchPipeControl.stall = true;
			decodePipeControl.bubble = true;
		}
	}

	/**
	 * Selects the address of the next instruction to fetch.
	 */
	protected void selectPc() throws TimingException {
		final int result;
		final int memoryInInstruction = writebackPipeOutputs.iCd.get();
		final int executeInInstruction = executePipeControl.iCd.get();
		final int executeInCondition = executePipeControl.iFn.get();
		final int memoryInCondition = writebackPipeOutputs.iFn.get();
		final int writeBackInInstruction = writebackPipeInputs.iCd.get();
		final int writeBackInCondition = writebackPipeInputs.iFn.get();
		// A target held in a register is known once the instruction is in execute
		if (ConditionUtil.hasRegisterTarget(executeInInstruction, executeInCondition)) {
			result = executePipeControl.valA.get();
		} else {
			// A mispredicted conditional jump continues at the correct address
			if (memoryInInstruction == 0x7 && memoryInCondition != 0x0) {
				writebackPipeOutputs.valP.get();

				if (isMispredicted()) {
					if (writebackPipeOutputs.cnd.get() == 0x1) {
						result = writebackPipeOutputs.valC.get();
					} else {
						result = writebackPipeOutputs.valP.get();
					}
				} else {
					result = fetchPipeControl.pc.get();
				}

			} else if (ConditionUtil.hasComputedTarget(memoryInInstruction, memoryInCondition) || ConditionUtil.hasAddressTarget(memoryInInstruction, memoryInCondition)) {
				result = writebackPipeOutputs.valE.get();
			}
			// A return whose loaded address differs from the predicted one,
			// or a jump whose target was read in the memory stage, continues
			// at the loaded address
			else if ((writeBackInInstruction != 0x9) || (writebackPipeInputs.valM.get() == writebackPipeInputs.valP.get())) {
				if (writeBackInInstruction == 0x9 || ((writeBackInInstruction == 0x8 || writeBackInInstruction == 0xe)
						&& ConditionUtil.isLateTarget(writeBackInCondition))) {
					result = writebackPipeInputs.valM.get();
				} else {
					// Otherwise keep the predicted address
					result = fetchPipeControl.pc.get();
				}
			} else {
				result = writebackPipeInputs.valM.get();
			}
		}
		fetchPipeOutputs.pc.set(result);
	}

	/**
	 * Predicts the address of the instruction after the one just fetched.
	 */
	private void predictPc() throws TimingException {
		int result;
		if (fetchPipeOutputs.stat.get() == 0x1) {
			switch (fetchPipeOutputs.iCd.get()) {
			case 0x7:
				{
					// Backward and unconditional jumps are predicted taken
					final int target = fetchPipeOutputs.valC.get();
					final int next = fetchPipeOutputs.valP.get();
					result = target >= next && fetchPipeOutputs.iFn.get() != 0 ? next : target;
					break;
				}
			case 0x8:
				if (fetchPipeOutputs.iFn.get() == 0x0) {
					result = fetchPipeOutputs.valC.get();
					break;
				}
				// Other variants fall through to the return prediction
			case 0x9:
				if (isHistoryEmpty()) {
					result = fetchPipeOutputs.valP.get();
				} else {
					// Pop result, then keep it as the next address
					result = popHistory();
					fetchPipeOutputs.valP.set(result);
				}
				break;
			default:
				// Otherwise continue with the next instruction in sequence
				result = fetchPipeOutputs.valP.get();
				break;
			}
		} else
			result = fetchPipeOutputs.pc.get();
		fetchPipeOutputs.prPC.set(result);
	}

	/**
	 * Fetches the instruction at the selected address, splits it into its
	 * fields and predicts the address of the one after it.
	 */
	@Override
	protected void onReset() throws TimingException {
		try {
			selectPc();

			fetchPipeOutputs.iCd.set(pipeline.readRegisters(fetchPipeOutputs.pc.get(), 1)[0].value() >>> 4);
			fetchPipeOutputs.iFn.set(pipeline.readRegisters(fetchPipeOutputs.pc.get(), 1)[0].value() & 0xf);
	
			// Check that the function code is valid for the instruction
			switch (fetchPipeOutputs.iCd.get()) {
				case 0x0:
				case 0x1:
				case 0x3:
				case 0x9:
				case 0xa:
				case 0xb:
				case 0xd:
					switch (fetchPipeOutputs.iFn.get()) {
						case 0x0:
							fetchPipeOutputs.stat.set(0x1);
							break;
						default:
							fetchPipeOutputs.stat.set(0x3);
							break;
					}
					break;
				case 0x2:
				case 0x7:
					switch (fetchPipeOutputs.iFn.get()) {
						case 0x0:
						case 0x1:
						case 0x2:
						case 0x3:
						case 0x4:
						case 0x5:
						case 0x6:
							fetchPipeOutputs.stat.set(0x1);
							break;
						default:
							fetchPipeOutputs.stat.set(0x3);
							break;
					}
					break;
				case 0x4:
				case 0x5:
					switch (fetchPipeOutputs.iFn.get()) {
						case 0x0:
						case 0x1:
						case 0x2:
						case 0x4:
							fetchPipeOutputs.stat.set(0x1);
							break;
						default:
							fetchPipeOutputs.stat.set(0x3);
							break;
					}
					break;
				case 0x6:
				case 0xc:
					switch (fetchPipeOutputs.iFn.get()) {
						case 0x0:
						case 0x1:
						case 0x2:
						case 0x3:
						case 0x4:
						case 0x5:
						case 0x6:
							fetchPipeOutputs.stat.set(0x1);
							break;
						default:
							fetchPipeOutputs.stat.set(0x3);
							break;
					}
					break;
				case 0x8:
				case 0xe:
					// The low three bits select the index scale
					switch (fetchPipeOutputs.iFn.get() & 0x7) {
						case 0x1:
						case 0x2:
						case 0x4:
							fetchPipeOutputs.stat.set(0x1);
							break;
						default:
							if (!(fetchPipeOutputs.iCd.get() == 0x8) || !((fetchPipeOutputs.iFn.get() & 0x7) == 0x0)) {
								fetchPipeOutputs.stat.set(0x3);
							} else {
								fetchPipeOutputs.stat.set(0x1);
							}
							break;
					}
					break;
				default:
					fetchPipeOutputs.stat.set(0x3);
			}
	
			if (fetchPipeOutputs.stat.get() == 0x1) {
				// Register A
				switch (fetchPipeOutputs.iCd.get()) {
					case 0x0:
						fetchPipeOutputs.rA.set(0xf);
						// Halt
						fetchPipeOutputs.stat.set(0x4);
						break;
					case 0x2:
					case 0x4:
					case 0x5:
					case 0x6:
					case 0xa:
					case 0xb:
						fetchPipeOutputs.rA.set(pipeline.readRegisters(fetchPipeOutputs.pc.get() + 1, 1)[0].value() >>> 4);
						break;
					case 0x8:
						if (fetchPipeOutputs.iFn.get() == 0x0)
							fetchPipeOutputs.rA.set(0xf);
						else
							fetchPipeOutputs.rA.set(pipeline.readRegisters(fetchPipeOutputs.pc.get() + 1, 1)[0].value() >>> 4);
						break;
					default:
						fetchPipeOutputs.rA.set(0xf);
						break;
				}
	
				// Register B
				switch (fetchPipeOutputs.iCd.get()) {
					case 0x2:
					case 0x3:
					case 0x4:
					case 0x5:
					case 0x6:
					case 0xc:
					case 0xe:
						fetchPipeOutputs.rB.set(pipeline.readRegisters(fetchPipeOutputs.pc.get() + 1, 1)[0].value() & 0xf);
					break;
					case 0x8:
						fetchPipeOutputs.rB.set(ConditionUtil.usesLinkRegister(fetchPipeOutputs.iFn.get()) ? pipeline.readRegisters(fetchPipeOutputs.pc.get() + 1, 1)[0].value() & 0xf : 0xf);
						break;
					default:
						fetchPipeOutputs.rB.set(0xf);
						break;
				}
	
				// Constant
				switch (fetchPipeOutputs.iCd.get()) {
				case 0x3:
				case 0x4:
				case 0x5:
				case 0xc:
				case 0xe:
					fetchPipeOutputs.valC.set(pipeline.readWordUnchecked(fetchPipeOutputs.pc.get() + 2));
					break;
				case 0x7:
					fetchPipeOutputs.valC.set(pipeline.readWordUnchecked(fetchPipeOutputs.pc.get() + 1));
					break;
				case 0x8: {
					int pc = fetchPipeOutputs.pc.get();
					fetchPipeOutputs.valC.set(ConditionUtil.isRegisterTarget(fetchPipeOutputs.iFn.get())
								? 0x0
								: pipeline.readWordUnchecked(pc + (ConditionUtil.isDirect(fetchPipeOutputs.iFn.get()) ? 0x1 : 0x2)));
					break;
				}
				default:
					fetchPipeOutputs.valC.set(0x0);
					break;
				}
	
				// Address of the next instruction in sequence
				switch (fetchPipeOutputs.iCd.get()) {
				case 0x0:
				case 0x1:
				case 0x9:
				case 0xd:
					fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 1);
					break;
				case 0x2:
				case 0x6:
				case 0xa:
				case 0xb:
					fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 2);
					break;
				case 0x3:
				case 0x4:
				case 0x5:
				case 0xc:
				case 0xe:
					fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 6);
					break;
				case 0x7:
					fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 5);
					break;
				case 0x8:
					int pc = fetchPipeOutputs.pc.get();
					switch (fetchPipeOutputs.iFn.get()) {
						case 0x0:
							fetchPipeOutputs.valP.set(pc + 5);
							break;
						case 0x8:
							fetchPipeOutputs.valP.set(pc + 2);
							break;
						default:
							fetchPipeOutputs.valP.set(pc + 6);
							break;
					}
					break;
				default:
					throw new AssertionError();
				}
			}
		} catch (InvalidAddressException e) {
			fetchPipeOutputs.stat.set(0x2);
		}
		
		// Remember the return address of a call for predicting returns
		if (fetchPipeOutputs.stat.get() == 0x1 && fetchPipeOutputs.iCd.get() == 0x8) {
			pushHistory(fetchPipeOutputs.valP.get());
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
		} else if ((reg == executePipeControl.dstE.get()) && (memoryPipeOutputs.cnd.get() == 1)) {
			return memoryPipeOutputs.valE.get();
		} else if (reg == writebackPipeOutputs.dstM.get()) {
			return memoryPipeInputs.valM.get();
		} else if (reg == writebackPipeOutputs.dstE.get() && writebackPipeOutputs.cnd.get() == 1) {
			return writebackPipeOutputs.valE.get();
		} else if (reg == writebackPipeInputs.dstM.get()) {
			return writebackPipeInputs.valM.get();
		} else if ((reg == writebackPipeInputs.dstE.get()) && (writebackPipeInputs.cnd.get() == 0x1)) {
			return writebackPipeInputs.valE.get();
		} else {
			return state.readValue(reg);
		}
	}

	@Override
	protected void onStart() throws TimingException {
		executePipeInputs.stat.set(decodePipeControl.stat.get());
		executePipeInputs.icode.set(decodePipeControl.iCd.get());
		executePipeInputs.ifun.set(decodePipeControl.iFn.get());
		executePipeInputs.constant.set(decodePipeControl.valC.get());
		executePipeInputs.nextPC.set(decodePipeControl.valP.get());

		if (decodePipeControl.stat.get() == 1) {
			try {
				// Source register A
				switch (decodePipeControl.iCd.get()) {
				case 0x2:
				case 0x4:
				case 0x6:
				case 0xa:
					executePipeInputs.srcA.set(decodePipeControl.rA.get());
					break;
				case 0x8:
					executePipeInputs.srcA.set(decodePipeControl.iFn.get() == 0x8 ? decodePipeControl.rA.get() : 0xf);
					break;
				case 0x9:
				case 0xb:
				case 0xd:
					// Stack pointer
					executePipeInputs.srcA.set(0x4);
					break;
				default:
					executePipeInputs.srcA.set(0xf);
					break;
				}

				// Source register B
				switch (decodePipeControl.iCd.get()) {
				case 0x4:
				case 0x5:
				case 0x6:
				case 0xc:
				case 0xe:
					executePipeInputs.srcB.set(decodePipeControl.rB.get());
					break;
				case 0x8:
					executePipeInputs.srcB.set(ConditionUtil.usesLinkRegister(decodePipeControl.iFn.get()) ? decodePipeControl.rB.get() : 0x4);
					break;
				case 0x9:
				case 0xa:
				case 0xb:
				case 0xd:
					executePipeInputs.srcB.set(0x4);
					break;
				default:
					executePipeInputs.srcB.set(0xf);
				break;
				}
				
				// Destination of the ALU result
				switch (decodePipeControl.iCd.get()) {
				case 0x2:
				case 0x3:
				case 0x6:
				case 0xc:
					executePipeInputs.dstE.set(decodePipeControl.rB.get());
					break;
				case 0x8:
					executePipeInputs.dstE.set(ConditionUtil.usesLinkRegister(decodePipeControl.iFn.get()) ? decodePipeControl.rA.get() : 0x4);
					break;
				case 0x9:
				case 0xa:
				case 0xb:
				case 0xd:
					executePipeInputs.dstE.set(0x4);
					break;
				default:
					executePipeInputs.dstE.set(0xf);
					break;
				}

				// Destination of the value read from memory
				switch (decodePipeControl.iCd.get()) {
				case 0x5:
				case 0xb:
					executePipeInputs.dstM.set(decodePipeControl.rA.get());
					break;
				case 0xd:
					executePipeInputs.dstM.set(0x5);
					break;
				default:
					executePipeInputs.dstM.set(0xf);
				}
				
				try {
					executePipeInputs.valA.set(forwardValue(executePipeInputs.srcA.get()));
					executePipeInputs.valB.set(forwardValue(executePipeInputs.srcB.get()));
				} catch (MemoryAccessException e) {
					throw new InvalidInstructionException(this, e);
				}
			} catch (InvalidInstructionException e) {
				executePipeInputs.stat.set(0x3);
			}
		}
		if (executePipeInputs.stat.get() != 1) {
			executePipeInputs.srcA.set(0xf);
			executePipeInputs.srcB.set(0xf);
			executePipeInputs.dstE.set(0xf);
			executePipeInputs.dstM.set(0xf);
		}
	}

	@Override
	protected void onStop() throws TimingException {
		memoryPipeOutputs.stat.set(executePipeControl.stat.get());
		memoryPipeOutputs.iCd.set(executePipeControl.iCd.get());
		memoryPipeOutputs.iFn.set(executePipeControl.iFn.get());
		memoryPipeOutputs.valC.set(executePipeControl.valC.get());
		memoryPipeOutputs.valA.set(executePipeControl.valA.get());
		memoryPipeOutputs.dstE.set(executePipeControl.dstE.get());
		memoryPipeOutputs.dstM.set(executePipeControl.dstM.get());
		memoryPipeOutputs.valP.set(executePipeControl.valP.get());

		if (executePipeControl.stat.get() == 1) {
			// Second ALU operand
			final int op2;
			switch (executePipeControl.iCd.get()) {
			case 0x2:
			case 0x6:
				op2 = executePipeControl.valA.get();
				break;
			case 0x3:
			case 0x4:
			case 0x5:
			case 0xc:
			case 0xe:
				op2 = executePipeControl.valC.get();
				break;
			case 0x9:
			case 0xb:
				op2 = 4;
				break;
			case 0xa:
				op2 = -4;
				break;
			case 0x8:
				if (!ConditionUtil.usesLinkRegister(executePipeControl.iFn.get())) {
					op2 = -4;
				} else
				if (executePipeControl.iFn.get() == 0x8) {
					op2 = 0;
				} else
					op2 = executePipeControl.valC.get();
				break;
			default:
				op2 = 0;
				break;
			}

			// First ALU operand
			final int op1;
			switch (executePipeControl.iCd.get()) {
			case 0x4:
			case 0x5:
			case 0x6:
			case 0x8:
			case 0x9:
			case 0xa:
			case 0xb:
			case 0xc:
			case 0xe:
				op1 = executePipeControl.valB.get();
				break;
			default:
				op1 = 0;
				break;
			}

			// Now we figure out what the operator is, and whether the flags are set
			final int operator;
			final int isALUC;

			switch (executePipeControl.iCd.get()) {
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
				switch (executePipeControl.iFn.get() & 0x7) {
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
				operator = executePipeControl.iFn.get();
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
				memoryPipeOutputs.valE.set(y);
				overflow = ((op1 < 0) == (op2 < 0)) && ((y < 0) != (op1 < 0)) ? 1 : 0;
				break;
			case 0x1:
				// SUB
				y = op1 - op2;
				memoryPipeOutputs.valE.set(y);
				overflow = ((op1 < 0) != (op2 < 0)) && ((y < 0) != (op1 < 0)) ? 1 : 0;
				break;
			case 0x2:
				// AND
				y = op1 & op2;
				memoryPipeOutputs.valE.set(y);
				overflow = 0;// Only arithmetic sets the overflow bit
				break;
			case 0x3:
				// XOR
				y = op1 ^ op2;
				memoryPipeOutputs.valE.set(y);
				overflow = 0;
				break;
			case 0x4:
				// MUL
				y = op1 * op2;
				memoryPipeOutputs.valE.set(y);
				overflow = op1 != 0 && (y / op1) != op2 ? 1 : 0;
				break;
			case 0x5:
				// DIV
				memoryPipeOutputs.valE.set(op2 == 0 ? op1 : op1 / op2);
				overflow = op2 == 0 ? 1 : 0; // Division by zero sets the overflow bit
				break;
			case 0x6:
				// MOD
				memoryPipeOutputs.valE.set(op2 == 0 ? op1 : op1 % op2);
				overflow = op2 == 0 ? 1 : 0;
				break;
			case 0x7:
				// op1 * 2 + op2
				y = (op1 << 1) + op2;
				memoryPipeOutputs.valE.set(y);
				overflow = ((op1 < 0) == (op2 < 0)) && ((y < 0) != (op1 < 0)) ? 1 : 0;
				break;
			case 0x8:
				// op1 * 4 + op2
				y = (op1 << 2) + op2;
				memoryPipeOutputs.valE.set(y);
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
						((memoryPipeOutputs.valE.get() == 0) ? 0x100 : 0x0)	// zero
						| (memoryPipeOutputs.valE.get() < 0 ? 0x10 : 0x0) 	// sign
						| (overflow != 0 ? 0x1 : 0x0); 			// overflow
				clockCounter.cc.set(flags);
			} else {
				clockCounter.cc.set(clockCycles.cc.get());
			}
			
			// Figure out if the conditional move or jump will take effect
			final boolean cnd;
			switch (executePipeControl.iCd.get()) {
			case 0x2:
			case 0x7:
				{
					final boolean zeroFlag = (clockCycles.cc.get() & 0x100) != 0;
					final boolean signFlag = (clockCycles.cc.get() & 0x10) != 0;
					final boolean overflowFlag = (clockCycles.cc.get() & 0x1) != 0;
					
					switch (executePipeControl.iFn.get()) {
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

			memoryPipeOutputs.cnd.set(cnd ? 1 : 0);
		} else {
			memoryPipeOutputs.cnd.set(0x0);
		}
	}

	@Override
	protected void onHalt() {
		// These output registers are passed on every cycle
		memoryPipeInputs.iCd.set(writebackPipeOutputs.iCd.get());
		memoryPipeInputs.iFn.set(writebackPipeOutputs.iFn.get());
		memoryPipeInputs.cnd.set(writebackPipeOutputs.cnd.get());
		memoryPipeInputs.valE.set(writebackPipeOutputs.valE.get());
		memoryPipeInputs.dstE.set(writebackPipeOutputs.dstE.get());
		memoryPipeInputs.dstM.set(writebackPipeOutputs.dstM.get());
		memoryPipeInputs.valP.set(writebackPipeOutputs.valP.get());

		if (writebackPipeOutputs.stat.get() == 0x1) {
			try {
				switch (writebackPipeOutputs.iCd.get()) {
					case 0x4:
					case 0xa:
						// Store A at the computed address
						pipeline.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valA.get());
						break;
					case 0x5:
						memoryPipeInputs.valM.set(pipeline.readWord(writebackPipeOutputs.valE.get()));
						break;
					case 0x8:
						// Variants that don't link through a register push the return address
						if (!ConditionUtil.usesLinkRegister(writebackPipeOutputs.iFn.get())) {
							pipeline.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valP.get());
						}
						if (ConditionUtil.isDirect(writebackPipeOutputs.iFn.get())) {
							pipeline.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valP.get());
						} else {
							if (ConditionUtil.isRegisterTarget(writebackPipeOutputs.iFn.get())) {
								memoryPipeInputs.valM.set(writebackPipeOutputs.valA.get());
							} else if (ConditionUtil.usesLinkRegister(writebackPipeOutputs.iFn.get())) {
								// The return address goes to the link register
								memoryPipeInputs.valE.set(writebackPipeOutputs.valP.get());
								memoryPipeInputs.valM.set(ConditionUtil.isAddressTarget(writebackPipeOutputs.iFn.get()) ? writebackPipeOutputs.valE.get() : pipeline.readWord(writebackPipeOutputs.valE.get()));
							}
						}
						break;
					case 0x9:
					case 0xb:
					case 0xd:
						// Read the value at the stack pointer
						memoryPipeInputs.valM.set(pipeline.readWord(writebackPipeOutputs.valA.get()));
						break;
					case 0xe:
						switch (writebackPipeOutputs.iFn.get() & 0x8) {
						case 0x0:
							memoryPipeInputs.valM.set(writebackPipeOutputs.valE.get());
							break;
						case 0x8:
							memoryPipeInputs.valM.set(pipeline.readWord(writebackPipeOutputs.valE.get()));
							break;
						}
						break;
					default:
						break;
				}
	
				memoryPipeInputs.stat.set(writebackPipeOutputs.stat.get());
			} catch (InvalidAddressException e) {
				memoryPipeInputs.stat.set(0x2);
				memoryPipeInputs.valM.set(0x0);
			}
		} else
			memoryPipeInputs.stat.set(writebackPipeOutputs.stat.get());
	}

	@Override
	protected void executeInstruction() throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException {
		if (writebackPipeInputs.stat.get() == 0x1) {
			try {
				try {
					// Write back the ALU result
					if ((writebackPipeInputs.dstE.get() != 0xf) && (writebackPipeInputs.cnd.get() == 0x1))
						state.writeValue(writebackPipeInputs.dstE.get(), writebackPipeInputs.valE.get());
					// Write back the value read from memory
					if (writebackPipeInputs.dstM.get() != 0xf) {
						state.writeValue(writebackPipeInputs.dstM.get(), writebackPipeInputs.valM.get());
					}
					fetchPipeInputs.stat.set(writebackPipeInputs.stat.get());
				} catch (MemoryAccessException e) {
					throw new InvalidInstructionException(this, e);
				}
			} catch (InvalidInstructionException e) {
				fetchPipeInputs.stat.set(0x3);
			}
		} else {
			fetchPipeInputs.stat.set(writebackPipeInputs.stat.get());
		}
		
		if (fetchPipeInputs.stat.get() == 0x2) {
			throw new InvalidAddressException();
		} else if (fetchPipeInputs.stat.get() == 0x3) {
			throw new InvalidInstructionException(this);
		} else if (fetchPipeInputs.stat.get() == 0x4) {
			throw new HaltException(this);
		}
	}
}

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
		if (executePipeControl.iCd.get() == 7 && memoryPipeOutputs.cnd.get() == 0) {
			
			decodePipeControl.bubble = true;
			executePipeControl.bubble = true;
			
		} else if (
			(executePipeInputs.srcA.get() != 15 && executePipeInputs.srcA.get() == executePipeControl.dstM.get()) ||
			(executePipeInputs.srcB.get() != 15 && executePipeInputs.srcB.get() == executePipeControl.dstM.get())
		) {
			
			fetchPipeControl.stall = true;
			decodePipeControl.stall = true;
			executePipeControl.bubble = true;
		
		} else if (ConditionUtil.hasRegisterTarget(decodePipeControl.iCd.get(), decodePipeControl.iFn.get())) {
			
			fetchPipeControl.stall = true;
			decodePipeControl.bubble = true;
		
		} else if (
			decodePipeControl.iCd.get() == 14 || ConditionUtil.hasPendingTarget(decodePipeControl.iCd.get(), decodePipeControl.iFn.get()) ||
			executePipeControl.iCd.get() == 14 || ConditionUtil.hasPendingTarget(executePipeControl.iCd.get(), executePipeControl.iFn.get())
		) {
			
			fetchPipeControl.stall = true;
			decodePipeControl.bubble = true;
		
		} else if (
			decodePipeControl.iCd.get()  ==  9 || executePipeControl.iCd.get()  ==  9 || writebackPipeOutputs.iCd.get()  ==  9
		) {
			
			fetchPipeControl.stall = true;
			decodePipeControl.bubble = true;
		
		} else if (
			(writebackPipeOutputs.iCd.get() == 8  || writebackPipeOutputs.iCd.get() == 14) && ConditionUtil.isLateTarget(writebackPipeOutputs.iFn.get())
		) {
			
			fetchPipeControl.stall = true;
			decodePipeControl.bubble = true;
		
		}
	}
	
	protected void  computeNextPc ()
	{
		if (ConditionUtil.hasRegisterTarget(executePipeControl.iCd.get(), executePipeControl.iFn.get())) {
			
			fetchPipeOutputs.pc.set(executePipeControl.valA.get());
		
		} else if (writebackPipeOutputs.iCd.get() == 7 && writebackPipeOutputs.iFn.get() != 0 &&  writebackPipeOutputs.cnd.get() == 0) {
			
			fetchPipeOutputs.pc.set(writebackPipeOutputs.valP.get());
		
		} else if (ConditionUtil.hasComputedTarget(writebackPipeOutputs.iCd.get(), writebackPipeOutputs.iFn.get()) || ConditionUtil.hasAddressTarget(writebackPipeOutputs.iCd.get(), writebackPipeOutputs.iFn.get())) {
			
			fetchPipeOutputs.pc.set(writebackPipeOutputs.valE.get());
		
		} else if (writebackPipeInputs.iCd.get() == 9 || ((writebackPipeInputs.iCd.get() == 8 || writebackPipeInputs.iCd.get() == 14) && ConditionUtil.isLateTarget(writebackPipeInputs.iFn.get()))) {
			
			fetchPipeOutputs.pc.set(writebackPipeInputs.valM.get());
		
		} else {
			
			fetchPipeOutputs.pc.set(fetchPipeControl.pc.get());
		
		}
	}
	
	private void  selectNextPc ()
		throws TimingException
	{
		if (fetchPipeOutputs.stat.get() == 1) {
			switch (fetchPipeOutputs.iCd.get()) {
				case 7:
					fetchPipeOutputs.prPC.set(fetchPipeOutputs.valC.get());
					return;
					
				case 8:
					if (fetchPipeOutputs.iFn.get() == 0) {
						fetchPipeOutputs.prPC.set(fetchPipeOutputs.valC.get());
						return;
					}
					break;
				
				default:
					break;
			}
			
			fetchPipeOutputs.prPC.set(fetchPipeOutputs.valP.get());
		
		} else {
		
			fetchPipeOutputs.prPC.set(fetchPipeOutputs.pc.get());
		
		}
	}
	
	@Override
	protected void  onReset ()
		throws TimingException
	{
		try {
			computeNextPc();
			fetchPipeOutputs.iCd.set(pipeline.readRegisters(fetchPipeOutputs.pc.get(), 1)[0].value() >>> 4);
			fetchPipeOutputs.iFn.set(pipeline.readRegisters(fetchPipeOutputs.pc.get(), 1)[0].value() & 0xF);
			
			switch (fetchPipeOutputs.iCd.get()) {
				case 0:
				case 1:
				case 3:
				case 9:
				case 10:
				case 11:
				case 13:
					switch (fetchPipeOutputs.iFn.get()) {
						case 0:
							fetchPipeOutputs.stat.set(1); break;
						default:
							fetchPipeOutputs.stat.set(3); break;
					} break;
				case 2:
				case 7:
					switch (fetchPipeOutputs.iFn.get()) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
							fetchPipeOutputs.stat.set(1); break;
						default:
							fetchPipeOutputs.stat.set(3); break;
					} break;
				case 4:
				case 5:
					switch (fetchPipeOutputs.iFn.get()) {
						case 0:
						case 1:
						case 2:
						case 4:
							fetchPipeOutputs.stat.set(1); break;
						default:
							fetchPipeOutputs.stat.set(3); break;
					} break;
				case 6:
				case 12:
					switch (fetchPipeOutputs.iFn.get()) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
							fetchPipeOutputs.stat.set(1); break;
						default:
							fetchPipeOutputs.stat.set(3); break;
					} break;
				case 8:
				case 14:
					{
						final int c = fetchPipeOutputs.iFn.get() & 7;
						
						fetchPipeOutputs.stat.set((
							c == 1 || c == 2 || c == 4 || (fetchPipeOutputs.iCd.get() == 8 && c == 0) ?
							1 : 3
						));
						
					} break;
				default:
					fetchPipeOutputs.stat.set(3); break;
			}
			
			if (fetchPipeOutputs.stat.get() == 1) {
				
				switch (fetchPipeOutputs.iCd.get()) {
					case 0:
						fetchPipeOutputs.rA.set(0xF);
						fetchPipeOutputs.stat.set(4); break;
					case 2:
					case 4:
					case 5:
					case 6:
					case 10:
					case 11:
						fetchPipeOutputs.rA.set(pipeline.readRegisters(fetchPipeOutputs.pc.get() + 1, 1)[0].value() >>> 4); break;
					case 8:
						fetchPipeOutputs.rA.set(fetchPipeOutputs.iFn.get() == 0 ?
							0xF : pipeline.readRegisters(fetchPipeOutputs.pc.get() + 1, 1)[0].value() >>> 4); break;
					default:
						fetchPipeOutputs.rA.set(0xF); break;
				}
				
				switch (fetchPipeOutputs.iCd.get()) {
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 12:
					case 14:
						fetchPipeOutputs.rB.set(pipeline.readRegisters(fetchPipeOutputs.pc.get() + 1, 1)[0].value() & 0xF); break;
					case 8:
						fetchPipeOutputs.rB.set(ConditionUtil.usesLinkRegister(fetchPipeOutputs.iFn.get()) ?
							pipeline.readRegisters(fetchPipeOutputs.pc.get() + 1, 1)[0].value() & 0xF : 0xF); break;
					default:
						fetchPipeOutputs.rB.set(0xF); break;
				}
				
				switch (fetchPipeOutputs.iCd.get()) {
					case 3:
					case 4:
					case 5:
					case 12:
					case 14:
						fetchPipeOutputs.valC.set(pipeline.readWordUnchecked(fetchPipeOutputs.pc.get() + 2)); break;
					case 7:
						fetchPipeOutputs.valC.set(pipeline.readWordUnchecked(fetchPipeOutputs.pc.get() + 1)); break;
					case 8:
						{
							final int pc = fetchPipeOutputs.pc.get();
							
							fetchPipeOutputs.valC.set(ConditionUtil.isRegisterTarget(fetchPipeOutputs.iFn.get()) ?
								0 : pipeline.readWordUnchecked(pc + (ConditionUtil.isDirect(fetchPipeOutputs.iFn.get()) ?  1 : 2)));
						} break;
					default:
						fetchPipeOutputs.valC.set(0); break;
				}
				
				switch (fetchPipeOutputs.iCd.get()) {
					case 0:
					case 1:
					case 9:
					case 13:
						fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 1); break;
					case 2:
					case 6:
					case 10:
					case 11:
						fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 2); break;
					case 3:
					case 4:
					case 5:
					case 12:
					case 14:
						fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 6); break;
					case 7:
						fetchPipeOutputs.valP.set(fetchPipeOutputs.pc.get() + 5); break;
					case 8:
						{
							final int pc = fetchPipeOutputs.pc.get();
							
							switch (fetchPipeOutputs.iFn.get()) {
								case 0:
									fetchPipeOutputs.valP.set(pc + 5); break;
								case 8:
									fetchPipeOutputs.valP.set(pc + 2); break;
								default:
									fetchPipeOutputs.valP.set(pc + 6); break;
							}
						} break;
					default:
						throw new AssertionError();
				}
			}
			
		} catch (InvalidAddressException e) {
			fetchPipeOutputs.stat.set(2);
		}
		
		selectNextPc();
	}
	
	private int  readOperand (final int reg)
		throws TimingException, MemoryAccessException
	{
		if (reg == 15) {
			
			return 0;
		
		} else if (reg == executePipeControl.dstE.get() && memoryPipeOutputs.cnd.get() == 1) {
			
			return memoryPipeOutputs.valE.get();
		
		} else if (reg == writebackPipeOutputs.dstM.get()) {
			
			return memoryPipeInputs.valM.get();
		
		} else if (reg == writebackPipeOutputs.dstE.get() && writebackPipeOutputs.cnd.get() == 1) {
			
			return writebackPipeOutputs.valE.get();
		
		} else if (reg == writebackPipeInputs.dstM.get()) {
			
			return writebackPipeInputs.valM.get();
		
		} else if (reg == writebackPipeInputs.dstE.get() && writebackPipeInputs.cnd.get() == 1) {
			
			return writebackPipeInputs.valE.get();
		
		} else {
			
			return state.readValue(reg);
		
		}
	}
	
	@Override
	protected void  onStart ()
		throws TimingException
	{
		executePipeInputs.stat.set(decodePipeControl.stat.get());
		executePipeInputs.icode.set(decodePipeControl.iCd.get());
		executePipeInputs.ifun.set(decodePipeControl.iFn.get());
		executePipeInputs.constant.set(decodePipeControl.valC.get());
		executePipeInputs.nextPC.set(decodePipeControl.valP.get());
		
		if (decodePipeControl.stat.get() == 1) {
			try {
				
				switch (decodePipeControl.iCd.get()) {
					case 2:
					case 4:
					case 6:
					case 10:
						executePipeInputs.srcA.set(decodePipeControl.rA.get()); break;
					case 8:
						executePipeInputs.srcA.set(decodePipeControl.iFn.get() == 8 ? decodePipeControl.rA.get() : 15); break;
					case 9:
					case 11:
					case 13:
						executePipeInputs.srcA.set(4); break;
					default:
						executePipeInputs.srcA.set(0xF); break;
				}
				
				switch (decodePipeControl.iCd.get()) {
					case 4:
					case 5:
					case 6:
					case 12:
					case 14:
						executePipeInputs.srcB.set(decodePipeControl.rB.get()); break;
					case 8:
						executePipeInputs.srcB.set(ConditionUtil.usesLinkRegister(decodePipeControl.iFn.get()) ? decodePipeControl.rB.get() : 4); break;
					case 9:
					case 10:
					case 11:
					case 13:
						executePipeInputs.srcB.set(4); break;
					default:
						executePipeInputs.srcB.set(0xF); break;
				}
				
				switch (decodePipeControl.iCd.get()) {
					case 2:
					case 3:
					case 6:
					case 12:
						executePipeInputs.dstE.set(decodePipeControl.rB.get()); break;
					case 8:
						executePipeInputs.dstE.set(ConditionUtil.usesLinkRegister(decodePipeControl.iFn.get()) ? decodePipeControl.rA.get() : 4); break;
					case 9:
					case 10:
					case 11:
					case 13:
						executePipeInputs.dstE.set(4); break;
					default:
						executePipeInputs.dstE.set(15); break;
				}
				
				switch (decodePipeControl.iCd.get()) {
					case 5:
					case 11:
						executePipeInputs.dstM.set(decodePipeControl.rA.get()); break;
					case 13:
						executePipeInputs.dstM.set(5); break;
					default:
						executePipeInputs.dstM.set(15); break;
				}
			
				try {
					executePipeInputs.valA.set(readOperand(executePipeInputs.srcA.get()));
					executePipeInputs.valB.set(readOperand(executePipeInputs.srcB.get()));
				
				} catch (final MemoryAccessException e) {
					throw new InvalidInstructionException(this, e);
				}
			
			} catch (InvalidInstructionException e) {
				executePipeInputs.stat.set(3);
			}
		}
		
		if (executePipeInputs.stat.get() != 1) {
			
			executePipeInputs.srcA.set(15);
			executePipeInputs.srcB.set(15);
			executePipeInputs.dstE.set(15);
			executePipeInputs.dstM.set(15);
		}
	}
	
	@Override
	protected void  onStop ()
		throws TimingException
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
			
			final int  rhs;
			switch(executePipeControl.iCd.get()) {
				case 2:
				case 6:
					rhs = executePipeControl.valA.get(); break;
				case 3:
				case 4:
				case 5:
				case 12:
				case 14:
					rhs = executePipeControl.valC.get(); break;
				case 8:
						if (!ConditionUtil.usesLinkRegister(executePipeControl.iFn.get())) {
							rhs = -Integer.BYTES; break;
						} else if (executePipeControl.iFn.get() == 8) {
							rhs =  0; break;
						} else {
							rhs = executePipeControl.valC.get(); break;
						}
				case 9:
				case 11:
					rhs = Integer.BYTES; break;
				case 10:
					rhs = -Integer.BYTES; break;
				default:
					rhs = 0; break;
			}
			
			final int  lhs;
			switch(executePipeControl.iCd.get()) {
				case 4:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 14:
					lhs = executePipeControl.valB.get(); break;
				default:
					lhs = 0; break;
			}
			
			int aluOp, setFlags;
			switch(executePipeControl.iCd.get()) {
				case 4:
				case 5:
				case 8:
				case 14:
					switch (executePipeControl.iFn.get() & 7) {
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
					aluOp = executePipeControl.iFn.get();
					setFlags = 1; break;
					
				default:
					aluOp = 0;
					setFlags = 0; break;
			}
			
			int overflow;
			switch(aluOp) {
				case 0:
					memoryPipeOutputs.valE.set(lhs + rhs);
					overflow = (lhs < 0) == (rhs < 0) &&
						(memoryPipeOutputs.valE.get() < 0) != (lhs < 0) ? 1 : 0;
					break;
					
				case 1:
					memoryPipeOutputs.valE.set(lhs - rhs);
					overflow = (lhs < 0) != (rhs < 0) &&
						(memoryPipeOutputs.valE.get() < 0) != (lhs < 0) ? 1 : 0;
					break;
					
				case 2:
					memoryPipeOutputs.valE.set(lhs & rhs);
					overflow = 0;
					break;
					
				case 3:
					memoryPipeOutputs.valE.set(lhs ^ rhs);
					overflow = 0;
					break;
					
				case 4:
					{
						int x = lhs * rhs;
						
						memoryPipeOutputs.valE.set(x);
						overflow = lhs != 0 && x / lhs != rhs ? 1 : 0;
					} break;
					
				case 5:
					memoryPipeOutputs.valE.set(rhs == 0 ? lhs : lhs / rhs);
					overflow = rhs == 0 ? 1 : 0;
					break;
					
				case 6:
					memoryPipeOutputs.valE.set(rhs == 0 ? lhs : lhs % rhs);
					overflow = rhs == 0 ? 1 : 0;
					break;
					
				case 7:
					memoryPipeOutputs.valE.set((lhs << 1) + rhs);
					overflow = (lhs < 0) == (rhs < 0) &&
						(memoryPipeOutputs.valE.get() < 0) != (lhs < 0) ? 1 : 0;
					break;
					
				case 8:
					memoryPipeOutputs.valE.set((lhs << 2) + rhs);
					overflow = (lhs < 0) == (rhs < 0) &&
						(memoryPipeOutputs.valE.get() < 0) != (lhs < 0) ? 1 : 0;
					break;
					
				default:
					overflow = 0; break;
			}
			
			/* flag bits: 0x100 zero, 0x10 sign, 1 overflow */
			if (setFlags != 0) {
				clockCounter.cc.set(
					((memoryPipeOutputs.valE.get() == 0) ? 0x100 : 0) |
					((memoryPipeOutputs.valE.get() < 0) ? 0x10 : 0) |
					(overflow != 0 ? 1 : 0)
				);
			} else {
				clockCounter.cc.set(clockCycles.cc.get());
			}
			
			/* Condition */
			int taken;
			switch(executePipeControl.iCd.get()) {
				case 2:
				case 7:
					final boolean z = (clockCycles.cc.get() & 0x100) != 0;
					final boolean s = (clockCycles.cc.get() & 0x10) != 0;
					final boolean v = (clockCycles.cc.get() & 1) != 0;
					
					switch (executePipeControl.iFn.get()) {
						case 0: /* n */
							taken = 1;
							break;
						case 1: /* le */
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
					taken = 1;
					break;
			}
			
			memoryPipeOutputs.cnd.set(taken != 0 ? 1 : 0);
			
		} else {
			memoryPipeOutputs.cnd.set(0);
		}
	}
	
	@Override
	protected void  onHalt ()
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
				switch(writebackPipeOutputs.iCd.get()) {
					case 4:
					case 10:
						pipeline.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valA.get());
						break;
						
					case 8:
						if (!ConditionUtil.usesLinkRegister(writebackPipeOutputs.iFn.get())) {
							pipeline.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valP.get());
						}
						break;
						
					default:
						break;
				}
				
				switch(writebackPipeOutputs.iCd.get()) {
					case 5:
						memoryPipeInputs.valM.set(pipeline.readWord(writebackPipeOutputs.valE.get()));
						break;
						
					case 8:
						if (ConditionUtil.isDirect(writebackPipeOutputs.iFn.get())) {
							pipeline.writeWord(writebackPipeOutputs.valE.get(), writebackPipeOutputs.valP.get());
						
						} else if (ConditionUtil.isRegisterTarget(writebackPipeOutputs.iFn.get())) {
							memoryPipeInputs.valM.set(writebackPipeOutputs.valA.get());
						
						} else if (ConditionUtil.usesLinkRegister(writebackPipeOutputs.iFn.get())) {
							memoryPipeInputs.valE.set(writebackPipeOutputs.valP.get());
							memoryPipeInputs.valM.set(
								ConditionUtil.isAddressTarget(writebackPipeOutputs.iFn.get()) ?
								writebackPipeOutputs.valE.get() : pipeline.readWord(writebackPipeOutputs.valE.get())
							);
						}
						break;
						
					case 9:
					case 11:
					case 13:
						memoryPipeInputs.valM.set(pipeline.readWord(writebackPipeOutputs.valA.get()));
						break;
					
					case 14:
						switch (writebackPipeOutputs.iFn.get() & 8) {
							case 0:
								memoryPipeInputs.valM.set(writebackPipeOutputs.valE.get());
								break;
							case 8:
								memoryPipeInputs.valM.set(pipeline.readWord(writebackPipeOutputs.valE.get()));
								break;
							default:
								break;
						}
						break;
						
					default:
						break;
				}
				
				memoryPipeInputs.stat.set(writebackPipeOutputs.stat.get());
			
			} catch (InvalidAddressException e) {
				memoryPipeInputs.stat.set(2);
				memoryPipeInputs.valM.set(0);
			}
		
		} else {
			memoryPipeInputs.stat.set(writebackPipeOutputs.stat.get());
		}
	}
	
	@Override
	protected void  executeInstruction ()
		throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException
	{
		if (writebackPipeInputs.stat.get() == 1) {
			try {
				try {
					if (writebackPipeInputs.dstE.get() != 15 && writebackPipeInputs.cnd.get() == 1) {
						state.writeValue(writebackPipeInputs.dstE.get(), writebackPipeInputs.valE.get());
					}
					
					if (writebackPipeInputs.dstM.get() != 15) {
						state.writeValue(writebackPipeInputs.dstM.get(), writebackPipeInputs.valM.get());
					}
					
					fetchPipeInputs.stat.set(writebackPipeInputs.stat.get());
				
				} catch (final MemoryAccessException e) {
					throw new InvalidInstructionException(this, e);
				}
			
			} catch (final InvalidInstructionException e) {
				fetchPipeInputs.stat.set(3);
			}
			
		} else {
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

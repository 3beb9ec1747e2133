package unnamed;

public class InstructionStepper
	extends CpuBase
{
	public InstructionStepper (String name, MemoryDevice memory) {
		super(name, memory);
	}
	
	@Override
	protected void prepare ()
	{
		setUp();
	}
	
	@Override
	protected void  detectHazards ()
		throws TimingException
	{
		if (exLatch.opcode.get() == 7 && exMem.resultValid.get() == 0) {
			
			ifId.flush = true;
			exLatch.flush = true;
			
		} else if (
			(idEx.src1.get() != 15 && idEx.src1.get() == exLatch.dst2.get()) ||
			(idEx.src2.get() != 15 && idEx.src2.get() == exLatch.dst2.get())
		) {
			
			hazard.stall = true;
			ifId.stall = true;
			exLatch.flush = true;
		
		} else if (ConditionUtil.isJump(ifId.opcode.get(), ifId.sub.get())) {
			
			hazard.stall = true;
			ifId.flush = true;
		
		} else if (
			ifId.opcode.get() == 14 || ConditionUtil.isCondBranch(ifId.opcode.get(), ifId.sub.get()) ||
			exLatch.opcode.get() == 14 || ConditionUtil.isCondBranch(exLatch.opcode.get(), exLatch.sub.get())
		) {
			
			hazard.stall = true;
			ifId.flush = true;
		
		} else if (
			ifId.opcode.get()  ==  9 || exLatch.opcode.get()  ==  9 || memLatch.opcode.get()  ==  9
		) {
			
			hazard.stall = true;
			ifId.flush = true;
		
		} else if (
			(memLatch.opcode.get() == 8  || memLatch.opcode.get() == 14) && ConditionUtil.isLongForm(memLatch.sub.get())
		) {
			
			hazard.stall = true;
			ifId.flush = true;
		
		}
	}
	
	@Override
	protected void  computeNextPc ()
	{
		if (ConditionUtil.isJump(exLatch.opcode.get(), exLatch.sub.get())) {
			
			fetched.pc.set(exLatch.val1.get());
		
		} else if (memLatch.opcode.get() == 7 && memLatch.sub.get() != 0 &&  memLatch.resultValid.get() == 0) {
			
			fetched.pc.set(memLatch.extra.get());
		
		} else if (ConditionUtil.isMemoryOp(memLatch.opcode.get(), memLatch.sub.get()) || ConditionUtil.isSpecial(memLatch.opcode.get(), memLatch.sub.get())) {
			
			fetched.pc.set(memLatch.result.get());
		
		} else if (wbLatch.opcode.get() == 9 || ((wbLatch.opcode.get() == 8 || wbLatch.opcode.get() == 14) && ConditionUtil.isLongForm(wbLatch.sub.get()))) {
			
			fetched.pc.set(wbLatch.value2.get());
		
		} else {
			
			fetched.pc.set(hazard.nextPc.get());
		
		}
	}
	
	private void  selectNextPc ()
		throws TimingException
	{
		if (fetched.length.get() == 1) {
			switch ((int)fetched.opHigh.get()) {
				case 7:
					fetched.nextPc.set(fetched.imm.get());
					return;
					
				case 8:
					if (fetched.opLow.get() == 0) {
						fetched.nextPc.set(fetched.imm.get());
						return;
					}
					break;
				
				default:
					break;
			}
			
			fetched.nextPc.set(fetched.instrEnd.get());
		
		} else {
		
			fetched.nextPc.set(fetched.pc.get());
		
		}
	}
	
	@Override
	protected void  fetch ()
		throws TimingException
	{
		try {
			computeNextPc();
			fetched.opHigh.set(BitOps.readBytes(fetched.pc.get(), 1)[0].get() >>> 4);
			fetched.opLow.set(BitOps.readBytes(fetched.pc.get(), 1)[0].get() & 0xF);
			
			switch ((int)fetched.opHigh.get()) {
				case 0:
				case 1:
				case 3:
				case 9:
				case 10:
				case 11:
				case 13:
					switch ((int)fetched.opLow.get()) {
						case 0:
							fetched.length.set(1); break;
						default:
							fetched.length.set(3); break;
					} break;
				case 2:
				case 7:
					switch ((int)fetched.opLow.get()) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
							fetched.length.set(1); break;
						default:
							fetched.length.set(3); break;
					} break;
				case 4:
				case 5:
					switch ((int)fetched.opLow.get()) {
						case 0:
						case 1:
						case 2:
						case 4:
							fetched.length.set(1); break;
						default:
							fetched.length.set(3); break;
					} break;
				case 6:
				case 12:
					switch ((int)fetched.opLow.get()) {
						case 0:
						case 1:
						case 2:
						case 3:
						case 4:
						case 5:
						case 6:
							fetched.length.set(1); break;
						default:
							fetched.length.set(3); break;
					} break;
				case 8:
				case 14:
					{
						final int c = (int)fetched.opLow.get() & 7;
						
						fetched.length.set((
							c == 1 || c == 2 || c == 4 || (fetched.opHigh.get() == 8 && c == 0) ?
							1 : 3
						));
						
					} break;
				default:
					fetched.length.set(3); break;
			}
			
			if (fetched.length.get() == 1) {
				
				switch ((int)fetched.opHigh.get()) {
					case 0:
						fetched.arg1.set(0xF);
						fetched.length.set(4); break;
					case 2:
					case 4:
					case 5:
					case 6:
					case 10:
					case 11:
						fetched.arg1.set(BitOps.readBytes(fetched.pc.get() + 1, 1)[0].get() >>> 4); break;
					case 8:
						fetched.arg1.set(fetched.opLow.get() == 0 ?
							0xF : BitOps.readBytes(fetched.pc.get() + 1, 1)[0].get() >>> 4); break;
					default:
						fetched.arg1.set(0xF); break;
				}
				
				switch ((int)fetched.opHigh.get()) {
					case 2:
					case 3:
					case 4:
					case 5:
					case 6:
					case 12:
					case 14:
						fetched.arg2.set(BitOps.readBytes(fetched.pc.get() + 1, 1)[0].get() & 0xF); break;
					case 8:
						fetched.arg2.set(ConditionUtil.isIndirect(fetched.opLow.get()) ?
							BitOps.readBytes(fetched.pc.get() + 1, 1)[0].get() & 0xF : 0xF); break;
					default:
						fetched.arg2.set(0xF); break;
				}
				
				switch ((int)fetched.opHigh.get()) {
					case 3:
					case 4:
					case 5:
					case 12:
					case 14:
						fetched.imm.set(BitOps.readImmediate(fetched.pc.get() + 2)); break;
					case 7:
						fetched.imm.set(BitOps.readImmediate(fetched.pc.get() + 1)); break;
					case 8:
						{
							final int pc = (int)fetched.pc.get();
							
							fetched.imm.set(ConditionUtil.isAbsolute(fetched.opLow.get()) ?
								0 : BitOps.readImmediate(pc + (ConditionUtil.isPreIndexed(fetched.opLow.get()) ?  1 : 2)));
						} break;
					default:
						fetched.imm.set(0); break;
				}
				
				switch ((int)fetched.opHigh.get()) {
					case 0:
					case 1:
					case 9:
					case 13:
						fetched.instrEnd.set(fetched.pc.get() + 1); break;
					case 2:
					case 6:
					case 10:
					case 11:
						fetched.instrEnd.set(fetched.pc.get() + 2); break;
					case 3:
					case 4:
					case 5:
					case 12:
					case 14:
						fetched.instrEnd.set(fetched.pc.get() + 6); break;
					case 7:
						fetched.instrEnd.set(fetched.pc.get() + 5); break;
					case 8:
						{
							final int pc = (int)fetched.pc.get();
							
							switch ((int)fetched.opLow.get()) {
								case 0:
									fetched.instrEnd.set(pc + 5); break;
								case 8:
									fetched.instrEnd.set(pc + 2); break;
								default:
									fetched.instrEnd.set(pc + 6); break;
							}
						} break;
					default:
						throw new AssertionError();
				}
			}
			
		} catch (InvalidAddressException e) {
			fetched.length.set(2);
		}
		
		selectNextPc();
	}
	
	private int  readOperand (final int reg)
		throws TimingException, MemoryAccessException
	{
		if (reg == 15) {
			
			return 0;
		
		} else if (reg == exLatch.dst1.get() && exMem.resultValid.get() == 1) {
			
			return (int)exMem.result.get();
		
		} else if (reg == memLatch.dst2.get()) {
			
			return (int)memWb.value2.get();
		
		} else if (reg == memLatch.dst1.get() && memLatch.resultValid.get() == 1) {
			
			return (int)memLatch.result.get();
		
		} else if (reg == wbLatch.dst2.get()) {
			
			return (int)wbLatch.value2.get();
		
		} else if (reg == wbLatch.dst1.get() && wbLatch.writeEnable.get() == 1) {
			
			return (int)wbLatch.value1.get();
		
		} else {
			
			return codecTable.read(reg);
		
		}
	}
	
	@Override
	protected void  decode ()
		throws TimingException
	{
		idEx.valid.set(ifId.valid.get());
		idEx.opcode.set(ifId.opcode.get());
		idEx.sub.set(ifId.sub.get());
		idEx.dest.set(ifId.dest.get());
		idEx.extra.set(ifId.extra.get());
		
		if (ifId.valid.get() == 1) {
			try {
				
				switch ((int)ifId.opcode.get()) {
					case 2:
					case 4:
					case 6:
					case 10:
						idEx.src1.set(ifId.srcA.get()); break;
					case 8:
						idEx.src1.set(ifId.sub.get() == 8 ? ifId.srcA.get() : 15); break;
					case 9:
					case 11:
					case 13:
						idEx.src1.set(4); break;
					default:
						idEx.src1.set(0xF); break;
				}
				
				switch ((int)ifId.opcode.get()) {
					case 4:
					case 5:
					case 6:
					case 12:
					case 14:
						idEx.src2.set(ifId.srcB.get()); break;
					case 8:
						idEx.src2.set(ConditionUtil.isIndirect(ifId.sub.get()) ? ifId.srcB.get() : 4); break;
					case 9:
					case 10:
					case 11:
					case 13:
						idEx.src2.set(4); break;
					default:
						idEx.src2.set(0xF); break;
				}
				
				switch ((int)ifId.opcode.get()) {
					case 2:
					case 3:
					case 6:
					case 12:
						idEx.dst1.set(ifId.srcB.get()); break;
					case 8:
						idEx.dst1.set(ConditionUtil.isIndirect(ifId.sub.get()) ? ifId.srcA.get() : 4); break;
					case 9:
					case 10:
					case 11:
					case 13:
						idEx.dst1.set(4); break;
					default:
						idEx.dst1.set(15); break;
				}
				
				switch ((int)ifId.opcode.get()) {
					case 5:
					case 11:
						idEx.dst2.set(ifId.srcA.get()); break;
					case 13:
						idEx.dst2.set(5); break;
					default:
						idEx.dst2.set(15); break;
				}
			
				try {
					idEx.val1.set(readOperand((int)idEx.src1.get()));
					idEx.val2.set(readOperand((int)idEx.src2.get()));
				
				} catch (final MemoryAccessException e) {
					throw new InvalidInstructionException(this, e);
				}
			
			} catch (InvalidInstructionException e) {
				idEx.valid.set(3);
			}
		}
		
		if (idEx.valid.get() != 1) {
			
			idEx.src1.set(15);
			idEx.src2.set(15);
			idEx.dst1.set(15);
			idEx.dst2.set(15);
		}
	}
	
	@Override
	protected void  execute ()
		throws TimingException
	{
		exMem.valid.set(exLatch.valid.get());
		exMem.opcode.set(exLatch.opcode.get());
		exMem.sub.set(exLatch.sub.get());
		exMem.dest.set(exLatch.dest.get());
		exMem.rhs.set(exLatch.val1.get());
		exMem.dst1.set(exLatch.dst1.get());
		exMem.dst2.set(exLatch.dst2.get());
		exMem.extra.set(exLatch.extra.get());
		
		if (exLatch.valid.get() == 1) {
			
			final int  rhs;
			switch((int)exLatch.opcode.get()) {
				case 2:
				case 6:
					rhs = (int)exLatch.val1.get(); break;
				case 3:
				case 4:
				case 5:
				case 12:
				case 14:
					rhs = (int)exLatch.dest.get(); break;
				case 8:
						if (!ConditionUtil.isIndirect(exLatch.sub.get())) {
							rhs = -Integer.BYTES; break;
						} else if (exLatch.sub.get() == 8) {
							rhs =  0; break;
						} else {
							rhs = (int)exLatch.dest.get(); break;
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
			switch((int)exLatch.opcode.get()) {
				case 4:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 14:
					lhs = (int)exLatch.val2.get(); break;
				default:
					lhs = 0; break;
			}
			
			int aluOp, setFlags;
			switch((int)exLatch.opcode.get()) {
				case 4:
				case 5:
				case 8:
				case 14:
					switch ((int)exLatch.sub.get() & 7) {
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
					aluOp = (int)exLatch.sub.get();
					setFlags = 1; break;
					
				default:
					aluOp = 0;
					setFlags = 0; break;
			}
			
			int overflow;
			switch(aluOp) {
				case 0:
					exMem.result.set(lhs + rhs);
					overflow = (lhs < 0) == (rhs < 0) &&
						((int)exMem.result.get() < 0) != (lhs < 0) ? 1 : 0;
					break;
					
				case 1:
					exMem.result.set(lhs - rhs);
					overflow = (lhs < 0) != (rhs < 0) &&
						((int)exMem.result.get() < 0) != (lhs < 0) ? 1 : 0;
					break;
					
				case 2:
					exMem.result.set(lhs & rhs);
					overflow = 0;
					break;
					
				case 3:
					exMem.result.set(lhs ^ rhs);
					overflow = 0;
					break;
					
				case 4:
					{
						int x = lhs * rhs;
						
						exMem.result.set(x);
						overflow = lhs != 0 && x / lhs != rhs ? 1 : 0;
					} break;
					
				case 5:
					exMem.result.set(rhs == 0 ? lhs : lhs / rhs);
					overflow = rhs == 0 ? 1 : 0;
					break;
					
				case 6:
					exMem.result.set(rhs == 0 ? lhs : lhs % rhs);
					overflow = rhs == 0 ? 1 : 0;
					break;
					
				case 7:
					exMem.result.set((lhs << 1) + rhs);
					overflow = (lhs < 0) == (rhs < 0) &&
						((int)exMem.result.get() < 0) != (lhs < 0) ? 1 : 0;
					break;
					
				case 8:
					exMem.result.set((lhs << 2) + rhs);
					overflow = (lhs < 0) == (rhs < 0) &&
						((int)exMem.result.get() < 0) != (lhs < 0) ? 1 : 0;
					break;
					
				default:
					overflow = 0; break;
			}
			
			/* flag bits: 0x100 zero, 0x10 sign, 1 overflow */
			if (setFlags != 0) {
				flags.value.set(
					(((int)exMem.result.get() == 0) ? 0x100 : 0) |
					(((int)exMem.result.get() < 0) ? 0x10 : 0) |
					(overflow != 0 ? 1 : 0)
				);
			} else {
				flags.value.set(prevFlags.value.get());
			}
			
			/* Condition */
			int taken;
			switch((int)exLatch.opcode.get()) {
				case 2:
				case 7:
					final boolean z = (prevFlags.value.get() & 0x100) != 0;
					final boolean s = (prevFlags.value.get() & 0x10) != 0;
					final boolean c = (prevFlags.value.get() & 1) != 0;
					
					switch ((int)exLatch.sub.get()) {
						case 0: /* n */
							taken = 1;
							break;
						case 1: /* le */
							taken = (z | (s ^ c)) ? 1 : 0;
							break;
						case 2: /* lt */
							taken = (s ^ c) ? 1 : 0;
							break;
						case 3: /* eq */
							taken = z ? 1 : 0;
							break;
						case 4: /* ne */
							taken = z ? 0 : 1;
							break;
						case 5: /* ge */
							taken = (s ^ c) ? 0 : 1;
							break;
						case 6: /* gt */
							taken = ((s ^ c) ? 0 : 1) & (z ? 0 : 1);
							break;
						default:
							throw new AssertionError();
					}
					break;
				default:
					taken = 1;
					break;
			}
			
			exMem.resultValid.set(taken != 0 ? 1 : 0);
			
		} else {
			exMem.resultValid.set(0);
		}
	}
	
	@Override
	protected void  memory ()
	{
		memWb.opcode.set(memLatch.opcode.get());
		memWb.sub.set(memLatch.sub.get());
		memWb.writeEnable.set(memLatch.resultValid.get());
		memWb.value1.set(memLatch.result.get());
		memWb.dst1.set(memLatch.dst1.get());
		memWb.dst2.set(memLatch.dst2.get());
		memWb.extra.set(memLatch.extra.get());
		
		if (memLatch.valid.get() == 1) {
			try {
				switch((int)memLatch.opcode.get()) {
					case 4:
					case 10:
						BitOps.writeWord(memLatch.result.get(), memLatch.rhs.get());
						break;
						
					case 8:
						if (!ConditionUtil.isIndirect(memLatch.sub.get())) {
							BitOps.writeWord(memLatch.result.get(), memLatch.extra.get());
						}
						break;
						
					default:
						break;
				}
				
				switch((int)memLatch.opcode.get()) {
					case 5:
						memWb.value2.set(BitOps.readWord(memLatch.result.get()));
						break;
						
					case 8:
						if (ConditionUtil.isPreIndexed(memLatch.sub.get())) {
							BitOps.writeWord(memLatch.result.get(), memLatch.extra.get());
						
						} else if (ConditionUtil.isAbsolute(memLatch.sub.get())) {
							memWb.value2.set(memLatch.rhs.get());
						
						} else if (ConditionUtil.isIndirect(memLatch.sub.get())) {
							memWb.value1.set(memLatch.extra.get());
							memWb.value2.set(
								ConditionUtil.isWordAccess(memLatch.sub.get()) ?
								memLatch.result.get() : BitOps.readWord(memLatch.result.get())
							);
						}
						break;
						
					case 9:
					case 11:
					case 13:
						memWb.value2.set(BitOps.readWord(memLatch.rhs.get()));
						break;
					
					case 14:
						switch ((int)memLatch.sub.get() & 8) {
							case 0:
								memWb.value2.set(memLatch.result.get());
								break;
							case 8:
								memWb.value2.set(BitOps.readWord(memLatch.result.get()));
								break;
							default:
								break;
						}
						break;
						
					default:
						break;
				}
				
				memWb.valid.set(memLatch.valid.get());
			
			} catch (InvalidAddressException e) {
				memWb.valid.set(2);
			}
		
		} else {
			memWb.valid.set(memLatch.valid.get());
		}
	}
	
	@Override
	protected void  writeBack ()
		throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException
	{
		if (wbLatch.valid.get() == 1) {
			try {
				try {
					if (wbLatch.dst1.get() != 15 && wbLatch.writeEnable.get() == 1) {
						codecTable.write((int)wbLatch.dst1.get(), wbLatch.value1.get());
					}
					
					if (wbLatch.dst2.get() != 15) {
						codecTable.write((int)wbLatch.dst2.get(), wbLatch.value2.get());
					}
					
					wbOut.status.set(wbLatch.valid.get());
				
				} catch (final MemoryAccessException e) {
					throw new InvalidInstructionException(this, e);
				}
			
			} catch (final InvalidInstructionException e) {
				wbOut.status.set(3);
			}
			
		} else {
			wbOut.status.set(wbLatch.valid.get());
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

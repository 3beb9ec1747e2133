package unnamed;

public class ProcessorCycle extends UnpipelinedCpuBase {
    
    public ProcessorCycle(String name, MemoryDevice mem) {
        super(name, mem);
    }
    
    @Override
    protected void onReset() throws TimingException {
        try
        {
        fetchPipeOutputs.iCd.set(pipeline.readRegisters(/*InstructionAddr*/ fetchPipeControl.pc.get(), 1)[0].value() >>> 4);
        fetchPipeOutputs.iFn.set(pipeline.readRegisters(/*InstructionAddr*/ fetchPipeControl.pc.get(), 1)[0].value() & 0xfL);

        switch (fetchPipeOutputs.iCd.get())
        {
            case 0x00:
                switch (fetchPipeOutputs.iFn.get())
                {
                    case 0x00:
                        fetchPipeOutputs.stat.set(1);
                        break;
                    default:
                        fetchPipeOutputs.stat.set(3);
                        break;
                }
                break;
            case 0x01:
                switch (fetchPipeOutputs.iFn.get())
                {
                    case 0x00:
                        fetchPipeOutputs.stat.set(1);
                        break;
                    default:
                        fetchPipeOutputs.stat.set(3);
                        break;
                }
                break;
            case 0x02:
                switch (fetchPipeOutputs.iFn.get())
                {
                    case 0x00:
                    case 0x01:
                    case 0x02:
                    case 0x03:
                    case 0x04:
                    case 0x05:
                    case 0x06:
                        fetchPipeOutputs.stat.set(1);
                        break;
                    default:
                        fetchPipeOutputs.stat.set(3);
                        break;
                }
                break;
            case 0x03:
                switch (fetchPipeOutputs.iFn.get())
                {
                    case 0x00:
                        fetchPipeOutputs.stat.set(1);
                        break;
                    default:
                        fetchPipeOutputs.stat.set(3);
                        break;
                }
                break;
            case 0x04:
                switch (fetchPipeOutputs.iFn.get())
                {
                    case 0x00:
                        fetchPipeOutputs.stat.set(1);
                        break;
                    default:
                        fetchPipeOutputs.stat.set(3);
                        break;
                }
                break;
            case 0x05:
                switch (fetchPipeOutputs.iFn.get())
                {
                    case 0x00:
                        fetchPipeOutputs.stat.set(1);
                        break;
                    default:
                        fetchPipeOutputs.stat.set(3);
                        break;
                }
                break;
            case 0x06:
                switch (fetchPipeOutputs.iFn.get())
                {
                    case 0x00:
                    case 0x01:
                    case 0x02:
                    case 0x03:
                    case 0x04:
                    case 0x05:
                    case 0x06:
                        fetchPipeOutputs.stat.set(1);
                        break;
                    default:
                        fetchPipeOutputs.stat.set(3);
                        break;
                }
                break;
            case 0x07:
                switch (fetchPipeOutputs.iFn.get())
                {
                    case 0x00:
                    case 0x01:
                    case 0x02:
                    case 0x03:
                    case 0x04:
                    case 0x05:
                    case 0x06:
                        fetchPipeOutputs.stat.set(1);
                        break;
                    default:
                        fetchPipeOutputs.stat.set(3);
                        break;
                }
                break;
            case 0x08:
                switch (fetchPipeOutputs.iFn.get())
                {
                    case 0x00:
                        fetchPipeOutputs.stat.set(1);
                        break;
                    default:
                        fetchPipeOutputs.stat.set(3);
                        break;
                }
                break;
            case 0x09:
                switch (fetchPipeOutputs.iFn.get())
                {
                    case 0x00:
                        fetchPipeOutputs.stat.set(1);
                        break;
                    default:
                        fetchPipeOutputs.stat.set(3);
                        break;
                }
                break;
            case 0x0A:
                switch (fetchPipeOutputs.iFn.get())
                {
                    case 0x00:
                        fetchPipeOutputs.stat.set(1);
                        break;
                    default:
                        fetchPipeOutputs.stat.set(3);
                        break;
                }
                break;
            case 0x0B:
                switch (fetchPipeOutputs.iFn.get())
                {
                    case 0x00:
                        fetchPipeOutputs.stat.set(1);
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

        if (fetchPipeOutputs.stat.get() == 1)
        {
            switch (fetchPipeOutputs.iCd.get())
            {
                case 0x00:
                    fetchPipeOutputs.rA.set(0xf);
                    fetchPipeOutputs.stat.set(4);
                    break;
                case 0x02:
                case 0x04:
                case 0x05:
                case 0x06:
                case 0x0A:
                case 0x0B:
                    fetchPipeOutputs.rA.set(pipeline.readRegisters(/*InstructionAddr*/ fetchPipeControl.pc.get() + 1, 1)[0].value() >>> 4);
                    break;
                default:
                    fetchPipeOutputs.rA.set(0xf);
                    break;
            }

            switch (fetchPipeOutputs.iCd.get())
            {
                case 0x02:
                case 0x03:
                case 0x04:
                case 0x05:
                case 0x06:
                    fetchPipeOutputs.rB.set(pipeline.readRegisters(/*InstructionAddr*/ fetchPipeControl.pc.get() + 1, 1)[0].value() & 0xf);
                    break;
                default:
                    fetchPipeOutputs.rB.set(0xf);
                    break;
            }

            switch (fetchPipeOutputs.iCd.get())
            {
                case 0x03:
                case 0x04:
                case 0x05:
                    fetchPipeOutputs.valC.set(pipeline.readWordUnchecked(/*InstructionAddr*/ fetchPipeControl.pc.get() + 2));
                    break;
                case 0x07:
                case 0x08:
                    fetchPipeOutputs.valC.set(pipeline.readWordUnchecked(/*InstructionAddr*/ fetchPipeControl.pc.get() + 1));
                    break;
                default:
                    fetchPipeOutputs.valC.set(0x0);
                    break;
            }

            switch (fetchPipeOutputs.iCd.get())
            {
                case 0x00:
                case 0x01:
                case 0x09:
                    fetchPipeOutputs.valP.set(/*InstructionAddr*/ fetchPipeControl.pc.get() + 1);
                    break;
                case 0x02:
                case 0x06:
                case 0x0A:
                case 0x0B:
                    fetchPipeOutputs.valP.set(/*InstructionAddr*/ fetchPipeControl.pc.get() + 2);
                    break;
                case 0x03:
                case 0x04:
                case 0x05:
                    fetchPipeOutputs.valP.set(/*InstructionAddr*/ fetchPipeControl.pc.get() + 6);
                    break;
                case 0x07:
                case 0x08:
                    fetchPipeOutputs.valP.set(/*InstructionAddr*/ fetchPipeControl.pc.get() + 5);
                    break;
                default:
                    throw new AssertionError();
            }
        }


        }
        catch (InvalidAddressException ex)
        {
            fetchPipeOutputs.stat.set(2);
        }
    }
    
    @Override
    protected void onStart() throws TimingException {
        executePipeInputs.stat.set(decodePipeControl.stat.get());
        executePipeInputs.icode.set(decodePipeControl.iCd.get());
        executePipeInputs.ifun.set(decodePipeControl.iFn.get());
        executePipeInputs.constant.set(decodePipeControl.valC.get());
        executePipeInputs.nextPC.set(decodePipeControl.valP.get());

        if (decodePipeControl.stat.get() == 1)
        {
            try
            {
        switch (decodePipeControl.iCd.get())
        {
            case 0x02:
            case 0x04:
            case 0x06:
            case 0x0A:
                executePipeInputs.srcA.set(decodePipeControl.rA.get());
                break;
            case 0x09:
            case 0x0B:
                executePipeInputs.srcA.set(4);
                break;
            default:
                executePipeInputs.srcA.set(0xf);
                break;
        }

        switch (decodePipeControl.iCd.get())
        {
            case 0x04:
            case 0x05:
            case 0x06:
                executePipeInputs.srcB.set(decodePipeControl.rB.get());
                break;
            case 0x08:
            case 0x09:
            case 0x0A:
            case 0x0B:
                executePipeInputs.srcB.set(4);
                break;
            default:
                executePipeInputs.srcB.set(0xf);
                break;
        }

        switch (decodePipeControl.iCd.get())
        {
            case 0x02:
            case 0x03:
            case 0x06:
                executePipeInputs.dstE.set(decodePipeControl.rB.get());
                break;
            case 0x08:
            case 0x09:
            case 0x0A:
            case 0x0B:
                executePipeInputs.dstE.set(4);
                break;
            default:
                executePipeInputs.dstE.set(0xf);
                break;
        }

        switch (decodePipeControl.iCd.get())
        {
            case 0x05:
            case 0x0B:
                executePipeInputs.dstM.set(decodePipeControl.rA.get());
                break;
            default:
                executePipeInputs.dstM.set(0xf);
                break;
        }

        try
        {

        if (executePipeInputs.srcA.get() != 0xf)
        {
            executePipeInputs.valA.set(state.readValue(executePipeInputs.srcA.get()));
        }
        else
        {
            executePipeInputs.valA.set(0x0);
        }
        if (executePipeInputs.srcB.get() != 0xf)
        {
            executePipeInputs.valB.set(state.readValue(executePipeInputs.srcB.get()));
        }
        else
        {
            executePipeInputs.valB.set(0x0);
        }

        }
        catch (MemoryAccessException cause)
        {
            throw new InvalidInstructionException(this, cause);
        }

            }
            catch (InvalidInstructionException ex)
            {
                executePipeInputs.stat.set(3);
            }
        }
        if (executePipeInputs.stat.get() != 1)
        {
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

        if (executePipeControl.stat.get() == 1)
        {
        int op2;
        switch (executePipeControl.iCd.get())
        {
            case 0x02:
            case 0x06:
                op2 = executePipeControl.valA.get();
                break;
            case 0x03:
            case 0x04:
            case 0x05:
                op2 = executePipeControl.valC.get();
                break;
            case 0x08:
            case 0x0A:
                op2 = -4;
                break;
            case 0x09:
            case 0x0B:
                op2 = 4;
                break;
            default:
                op2 = 0x0;
                break;
        }

        int op1;
        switch (executePipeControl.iCd.get())
        {
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x08:
            case 0x09:
            case 0x0A:
            case 0x0B:
                op1 = executePipeControl.valB.get();
                break;
            case 0x02:
            case 0x03:
                op1 = 0x0;
                break;
            default:
                op1 = 0x0;
                break;
        }

        int kind;
        int aluOp;
        switch (executePipeControl.iCd.get())
        {
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x08:
            case 0x09:
            case 0x0A:
            case 0x0B:
                kind = 0x0;
                aluOp = 0x0;
                break;
            case 0x06:
                kind = 0x1;
                aluOp = executePipeControl.iFn.get();
                break;
            default:
                kind = 0x0;
                aluOp = 0x0;
                break;
        }

        // addOverflow is only used for setting flags
        boolean addOverflow = false;
        boolean overflow = false;

        switch (aluOp)
        {
            case 0x2:
                memoryPipeOutputs.valE.set(op1 & op2);
                overflow = false;
                break;
            case 0x3:
                memoryPipeOutputs.valE.set(op1 ^ op2);
                overflow = false;
                break;
            case 0x6:
                memoryPipeOutputs.valE.set(op2 == 0 ? op1 : op1 % op2);
                overflow = op2 == 0;
                break;
            case 0x0:
                memoryPipeOutputs.valE.set(op1 + op2);
                addOverflow = (op1 < 0) == (op2 < 0) && (memoryPipeOutputs.valE.get() < 0) != (op1 < 0);
                overflow = addOverflow;
                break;
            case 0x1:
                memoryPipeOutputs.valE.set(op1 - op2);
                addOverflow = (op1 < 0) != (op2 < 0) && (memoryPipeOutputs.valE.get() < 0) != (op1 < 0);
                overflow = addOverflow;
                break;
            case 0x4:
                int i = op1 * op2;
                memoryPipeOutputs.valE.set(i);
                addOverflow = (op1 != 0) && (i / op1 != op2);
                overflow = addOverflow;
                break;
            case 0x5:
                memoryPipeOutputs.valE.set(op2 == 0 ? op1 : op1 / op2);
                overflow = (op2 == 0);
                break;
        }

        if (kind == 1)
        {
        clockCounter.cc.set((memoryPipeOutputs.valE.get() == 0 ? 256 : 0) | (memoryPipeOutputs.valE.get() < 0 ? 16 : 0) | (overflow ? 1 : 0));
        }
        else
        {
        clockCounter.cc.set(clockCycles.cc.get());
        }

        int cond;
        int Negative;
        int Zero;
        int Overflow;
        switch (executePipeControl.iCd.get())
        {
            case 0x02:
            case 0x07:
                Negative = ((clockCycles.cc.get() & (1 << 4)) != 0) ? 1 : 0;
                Zero = ((clockCycles.cc.get() & (1 << 8)) != 0) ? 1 : 0;
                Overflow = ((clockCycles.cc.get() & (1 << 0)) != 0) ? 1 : 0;
                switch (executePipeControl.iFn.get())
                {
                    case 0x6:
                        cond = (Negative ^ Overflow) == 0 ? 1 : 0;
                        cond &= Zero == 0 ? 1 : 0;
                        break;
                    case 0x4:
                        cond = (Zero == 0 ? 1 : 0);
                        break;
                    case 0x2:
                        cond = Negative ^ Overflow;
                        break;
                    case 0x3:
                        cond = Zero;
                        break;
                    case 0x0:
                        cond = 1;
                        break;
                    case 0x5:
                        cond = (Negative ^ Overflow) == 0 ? 1 : 0;
                        break;
                    case 0x1:
                        cond = Zero | (Negative ^ Overflow);
                        break;
                    default:
                        throw new AssertionError();
                }
                break;
            default:
                cond = 1;
                break;
        }

        memoryPipeOutputs.cnd.set(cond != 0 ? 1L : 0L);
        }
        else //invalid
        {
            memoryPipeOutputs.cnd.set(0L);
        }
    }
    
    @Override
    protected void onHalt() {
        memoryPipeInputs.iCd.set(writebackPipeOutputs.iCd.get());
        memoryPipeInputs.iFn.set(writebackPipeOutputs.iFn.get());
        memoryPipeInputs.cnd.set(writebackPipeOutputs.cnd.get());
        memoryPipeInputs.valE.set(writebackPipeOutputs.valE.get());
        memoryPipeInputs.dstE.set(writebackPipeOutputs.dstE.get());
        memoryPipeInputs.dstM.set(writebackPipeOutputs.dstM.get());
        memoryPipeInputs.valP.set(writebackPipeOutputs.valP.get());

        if (writebackPipeOutputs.stat.get() == 1)
        {
        try
        {
        switch (writebackPipeOutputs.iCd.get())
        {
            case 0x04:
            case 0x0A:
                pipeline.writeWord(/*MemoryAddr*/ writebackPipeOutputs.valE.get(), writebackPipeOutputs.valA.get());
                break;
            case 0x08:
                pipeline.writeWord(/*MemoryAddr*/ writebackPipeOutputs.valE.get(), writebackPipeOutputs.valP.get());
                break;
        }

        switch (writebackPipeOutputs.iCd.get())
        {
            case 0x05:
                memoryPipeInputs.valM.set(pipeline.readWord(/*MemoryAddr*/ writebackPipeOutputs.valE.get()));
                break;
            case 0x09:
            case 0x0B:
                memoryPipeInputs.valM.set(pipeline.readWord(writebackPipeOutputs.valA.get()));
                break;
        }

        memoryPipeInputs.stat.set(writebackPipeOutputs.stat.get());

        }
        catch (InvalidAddressException ex)
        {
            memoryPipeInputs.stat.set(2);
        }
        }
        else
        {
            memoryPipeInputs.stat.set(writebackPipeOutputs.stat.get());
        }
    }

    @Override
    protected void executeInstruction() throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException {
        if (writebackPipeInputs.stat.get() == 1)
        {
            try
            {
                try
                {
                    if (writebackPipeInputs.dstE.get() != 0xf && writebackPipeInputs.cnd.get() == 1)
                    {
                        state.writeValue(writebackPipeInputs.dstE.get(), writebackPipeInputs.valE.get());
                    }
                    if (writebackPipeInputs.dstM.get() != 0xf)
                    {
                        state.writeValue(writebackPipeInputs.dstM.get(), writebackPipeInputs.valM.get());
                    }
                    fetchPipeInputs.stat.set(writebackPipeInputs.stat.get());
                }
                catch (MemoryAccessException cause)
                {
                    throw new InvalidInstructionException(this, cause);
                }
            }
            catch (InvalidInstructionException ex)
            {
                fetchPipeInputs.stat.set(3);
            }
        }
        else
        {
            fetchPipeInputs.stat.set(writebackPipeInputs.stat.get());
        }

        if (fetchPipeInputs.stat.get() == 2)
        {
            throw new InvalidAddressException();
        }
        if (fetchPipeInputs.stat.get() == 3)
        {
            throw new InvalidInstructionException(this);
        }
        if (fetchPipeInputs.stat.get() == 4)
        {
            throw new HaltException(this);
        }

        if (writebackPipeInputs.stat.get() == 1)
        {
            selectNextPc();
        }
    }
    
    private void selectNextPc() {
        switch (executePipeControl.iCd.get())
        {
            case 0x07:
                if (writebackPipeOutputs.cnd.get() == 1)
                {
                    fetchPipeInputs.pc.set(executePipeControl.valC.get());
                }
                else
                {
                    fetchPipeInputs.pc.set(executePipeControl.valP.get());
                }
                break;
            case 0x08:
                fetchPipeInputs.pc.set(executePipeControl.valC.get());
                break;
            case 0x09:
                fetchPipeInputs.pc.set(writebackPipeInputs.valM.get());
                break;
            default:
                fetchPipeInputs.pc.set(executePipeControl.valP.get());
                break;
        }
    }
}

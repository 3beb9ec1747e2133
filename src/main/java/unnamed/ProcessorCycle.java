package unnamed;

public class ProcessorCycle extends PipelineProcessor {
    
    public ProcessorCycle(String name, MemoryDevice mem) {
        super(name, mem);
    }
    
    @Override
    protected void step() {
        cycle();
    }
    
    @Override
    protected void decodeInstruction() throws TimingException {
        try
        {
        fetchOut.high.set(pipeline.readBytes(/*InstructionAddr*/ fetchIn.pc.get(), 1)[0].value() >>> 4);
        fetchOut.low.set(pipeline.readBytes(/*InstructionAddr*/ fetchIn.pc.get(), 1)[0].value() & 0xfL);

        switch (fetchOut.high.get())
        {
            case 0x00:
                switch (fetchOut.low.get())
                {
                    case 0x00:
                        fetchOut.status.set(1);
                        break;
                    default:
                        fetchOut.status.set(3);
                        break;
                }
                break;
            case 0x01:
                switch (fetchOut.low.get())
                {
                    case 0x00:
                        fetchOut.status.set(1);
                        break;
                    default:
                        fetchOut.status.set(3);
                        break;
                }
                break;
            case 0x02:
                switch (fetchOut.low.get())
                {
                    case 0x00:
                    case 0x01:
                    case 0x02:
                    case 0x03:
                    case 0x04:
                    case 0x05:
                    case 0x06:
                        fetchOut.status.set(1);
                        break;
                    default:
                        fetchOut.status.set(3);
                        break;
                }
                break;
            case 0x03:
                switch (fetchOut.low.get())
                {
                    case 0x00:
                        fetchOut.status.set(1);
                        break;
                    default:
                        fetchOut.status.set(3);
                        break;
                }
                break;
            case 0x04:
                switch (fetchOut.low.get())
                {
                    case 0x00:
                        fetchOut.status.set(1);
                        break;
                    default:
                        fetchOut.status.set(3);
                        break;
                }
                break;
            case 0x05:
                switch (fetchOut.low.get())
                {
                    case 0x00:
                        fetchOut.status.set(1);
                        break;
                    default:
                        fetchOut.status.set(3);
                        break;
                }
                break;
            case 0x06:
                switch (fetchOut.low.get())
                {
                    case 0x00:
                    case 0x01:
                    case 0x02:
                    case 0x03:
                    case 0x04:
                    case 0x05:
                    case 0x06:
                        fetchOut.status.set(1);
                        break;
                    default:
                        fetchOut.status.set(3);
                        break;
                }
                break;
            case 0x07:
                switch (fetchOut.low.get())
                {
                    case 0x00:
                    case 0x01:
                    case 0x02:
                    case 0x03:
                    case 0x04:
                    case 0x05:
                    case 0x06:
                        fetchOut.status.set(1);
                        break;
                    default:
                        fetchOut.status.set(3);
                        break;
                }
                break;
            case 0x08:
                switch (fetchOut.low.get())
                {
                    case 0x00:
                        fetchOut.status.set(1);
                        break;
                    default:
                        fetchOut.status.set(3);
                        break;
                }
                break;
            case 0x09:
                switch (fetchOut.low.get())
                {
                    case 0x00:
                        fetchOut.status.set(1);
                        break;
                    default:
                        fetchOut.status.set(3);
                        break;
                }
                break;
            case 0x0A:
                switch (fetchOut.low.get())
                {
                    case 0x00:
                        fetchOut.status.set(1);
                        break;
                    default:
                        fetchOut.status.set(3);
                        break;
                }
                break;
            case 0x0B:
                switch (fetchOut.low.get())
                {
                    case 0x00:
                        fetchOut.status.set(1);
                        break;
                    default:
                        fetchOut.status.set(3);
                        break;
                }
                break;
            default:
                fetchOut.status.set(3);
                break;
        }

        if (fetchOut.status.get() == 1)
        {
            switch (fetchOut.high.get())
            {
                case 0x00:
                    fetchOut.op1.set(0xf);
                    fetchOut.status.set(4);
                    break;
                case 0x02:
                case 0x04:
                case 0x05:
                case 0x06:
                case 0x0A:
                case 0x0B:
                    fetchOut.op1.set(pipeline.readBytes(/*InstructionAddr*/ fetchIn.pc.get() + 1, 1)[0].value() >>> 4);
                    break;
                default:
                    fetchOut.op1.set(0xf);
                    break;
            }

            switch (fetchOut.high.get())
            {
                case 0x02:
                case 0x03:
                case 0x04:
                case 0x05:
                case 0x06:
                    fetchOut.op2.set(pipeline.readBytes(/*InstructionAddr*/ fetchIn.pc.get() + 1, 1)[0].value() & 0xf);
                    break;
                default:
                    fetchOut.op2.set(0xf);
                    break;
            }

            switch (fetchOut.high.get())
            {
                case 0x03:
                case 0x04:
                case 0x05:
                    fetchOut.immediate.set(pipeline.readWord(/*InstructionAddr*/ fetchIn.pc.get() + 2));
                    break;
                case 0x07:
                case 0x08:
                    fetchOut.immediate.set(pipeline.readWord(/*InstructionAddr*/ fetchIn.pc.get() + 1));
                    break;
                default:
                    fetchOut.immediate.set(0x0);
                    break;
            }

            switch (fetchOut.high.get())
            {
                case 0x00:
                case 0x01:
                case 0x09:
                    fetchOut.nextPc.set(/*InstructionAddr*/ fetchIn.pc.get() + 1);
                    break;
                case 0x02:
                case 0x06:
                case 0x0A:
                case 0x0B:
                    fetchOut.nextPc.set(/*InstructionAddr*/ fetchIn.pc.get() + 2);
                    break;
                case 0x03:
                case 0x04:
                case 0x05:
                    fetchOut.nextPc.set(/*InstructionAddr*/ fetchIn.pc.get() + 6);
                    break;
                case 0x07:
                case 0x08:
                    fetchOut.nextPc.set(/*InstructionAddr*/ fetchIn.pc.get() + 5);
                    break;
                default:
                    throw new AssertionError();
            }
        }


        }
        catch (InvalidAddressException ex)
        {
            fetchOut.status.set(2);
        }
    }
    
    @Override
    protected void accessMemory() throws TimingException {
        decodeOut.valid.set(decodeIn.valid.get());
        decodeOut.kind.set(decodeIn.kind.get());
        decodeOut.aluOp.set(decodeIn.aluOp.get());
        decodeOut.constant.set(decodeIn.constant.get());
        decodeOut.nextPc.set(decodeIn.nextPc.get());

        if (decodeIn.valid.get() == 1)
        {
            try
            {
        switch (decodeIn.kind.get())
        {
            case 0x02:
            case 0x04:
            case 0x06:
            case 0x0A:
                decodeOut.srcA.set(decodeIn.regA.get());
                break;
            case 0x09:
            case 0x0B:
                decodeOut.srcA.set(4);
                break;
            default:
                decodeOut.srcA.set(0xf);
                break;
        }

        switch (decodeIn.kind.get())
        {
            case 0x04:
            case 0x05:
            case 0x06:
                decodeOut.srcB.set(decodeIn.regB.get());
                break;
            case 0x08:
            case 0x09:
            case 0x0A:
            case 0x0B:
                decodeOut.srcB.set(4);
                break;
            default:
                decodeOut.srcB.set(0xf);
                break;
        }

        switch (decodeIn.kind.get())
        {
            case 0x02:
            case 0x03:
            case 0x06:
                decodeOut.destE.set(decodeIn.regB.get());
                break;
            case 0x08:
            case 0x09:
            case 0x0A:
            case 0x0B:
                decodeOut.destE.set(4);
                break;
            default:
                decodeOut.destE.set(0xf);
                break;
        }

        switch (decodeIn.kind.get())
        {
            case 0x05:
            case 0x0B:
                decodeOut.destM.set(decodeIn.regA.get());
                break;
            default:
                decodeOut.destM.set(0xf);
                break;
        }

        try
        {

        if (decodeOut.srcA.get() != 0xf)
        {
            decodeOut.valueA.set(state.translate(decodeOut.srcA.get()));
        }
        else
        {
            decodeOut.valueA.set(0x0);
        }
        if (decodeOut.srcB.get() != 0xf)
        {
            decodeOut.valueB.set(state.translate(decodeOut.srcB.get()));
        }
        else
        {
            decodeOut.valueB.set(0x0);
        }

        }
        catch (MemoryAccessException cause)
        {
            throw new InvalidInstructionException(this, cause);
        }

            }
            catch (InvalidInstructionException ex)
            {
                decodeOut.valid.set(3);
            }
        }
        if (decodeOut.valid.get() != 1)
        {
            decodeOut.srcA.set(0xf);
            decodeOut.srcB.set(0xf);
            decodeOut.destE.set(0xf);
            decodeOut.destM.set(0xf);
        }
    }
    
    @Override
    protected void executeAlu() throws TimingException {
        executeOut.valid.set(executeIn.valid.get());
        executeOut.kind.set(executeIn.kind.get());
        executeOut.aluOp.set(executeIn.aluOp.get());
        executeOut.constant.set(executeIn.constant.get());
        executeOut.valueA.set(executeIn.valueA.get());
        executeOut.destE.set(executeIn.destE.get());
        executeOut.destM.set(executeIn.destM.get());
        executeOut.nextPc.set(executeIn.nextPc.get());

        if (executeIn.valid.get() == 1)
        {
        int op2;
        switch (executeIn.kind.get())
        {
            case 0x02:
            case 0x06:
                op2 = executeIn.valueA.get();
                break;
            case 0x03:
            case 0x04:
            case 0x05:
                op2 = executeIn.constant.get();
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
        switch (executeIn.kind.get())
        {
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x08:
            case 0x09:
            case 0x0A:
            case 0x0B:
                op1 = executeIn.valueB.get();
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
        switch (executeIn.kind.get())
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
                aluOp = executeIn.aluOp.get();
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
                executeOut.result.set(op1 & op2);
                overflow = false;
                break;
            case 0x3:
                executeOut.result.set(op1 ^ op2);
                overflow = false;
                break;
            case 0x6:
                executeOut.result.set(op2 == 0 ? op1 : op1 % op2);
                overflow = op2 == 0;
                break;
            case 0x0:
                executeOut.result.set(op1 + op2);
                addOverflow = (op1 < 0) == (op2 < 0) && (executeOut.result.get() < 0) != (op1 < 0);
                overflow = addOverflow;
                break;
            case 0x1:
                executeOut.result.set(op1 - op2);
                addOverflow = (op1 < 0) != (op2 < 0) && (executeOut.result.get() < 0) != (op1 < 0);
                overflow = addOverflow;
                break;
            case 0x4:
                int i = op1 * op2;
                executeOut.result.set(i);
                addOverflow = (op1 != 0) && (i / op1 != op2);
                overflow = addOverflow;
                break;
            case 0x5:
                executeOut.result.set(op2 == 0 ? op1 : op1 / op2);
                overflow = (op2 == 0);
                break;
        }

        if (kind == 1)
        {
        conditionOut.flags.set((executeOut.result.get() == 0 ? 256 : 0) | (executeOut.result.get() < 0 ? 16 : 0) | (overflow ? 1 : 0));
        }
        else
        {
        conditionOut.flags.set(conditionIn.flags.get());
        }

        int failed;
        int Negative;
        int Zero;
        int Carry;
        switch (executeIn.kind.get())
        {
            case 0x02:
            case 0x07:
                Negative = ((conditionIn.flags.get() & (1 << 4)) != 0) ? 1 : 0;
                Zero = ((conditionIn.flags.get() & (1 << 8)) != 0) ? 1 : 0;
                Carry = ((conditionIn.flags.get() & (1 << 0)) != 0) ? 1 : 0;
                switch (executeIn.aluOp.get())
                {
                    case 0x6:
                        failed = (Negative ^ Carry) == 0 ? 1 : 0;
                        failed &= Zero == 0 ? 1 : 0;
                        break;
                    case 0x4:
                        failed = (Zero == 0 ? 1 : 0);
                        break;
                    case 0x2:
                        failed = Negative ^ Carry;
                        break;
                    case 0x3:
                        failed = Zero;
                        break;
                    case 0x0:
                        failed = 1;
                        break;
                    case 0x5:
                        failed = (Negative ^ Carry) == 0 ? 1 : 0;
                        break;
                    case 0x1:
                        failed = Zero | (Negative ^ Carry);
                        break;
                    default:
                        throw new AssertionError();
                }
                break;
            default:
                failed = 1;
                break;
        }

        executeOut.condition.set(failed != 0 ? 1L : 0L);
        }
        else //invalid
        {
            executeOut.condition.set(0L);
        }
    }
    
    @Override
    protected void writeBack() {
        memoryOut.kind.set(memoryIn.kind.get());
        memoryOut.aluOp.set(memoryIn.aluOp.get());
        memoryOut.condition.set(memoryIn.condition.get());
        memoryOut.result.set(memoryIn.result.get());
        memoryOut.destE.set(memoryIn.destE.get());
        memoryOut.destM.set(memoryIn.destM.get());
        memoryOut.nextPc.set(memoryIn.nextPc.get());

        if (memoryIn.valid.get() == 1)
        {
        try
        {
        switch (memoryIn.kind.get())
        {
            case 0x04:
            case 0x0A:
                pipeline.writeWord(/*MemoryAddr*/ memoryIn.result.get(), memoryIn.valueA.get());
                break;
            case 0x08:
                pipeline.writeWord(/*MemoryAddr*/ memoryIn.result.get(), memoryIn.nextPc.get());
                break;
        }

        switch (memoryIn.kind.get())
        {
            case 0x05:
                memoryOut.memValue.set(pipeline.readByte(/*MemoryAddr*/ memoryIn.result.get()));
                break;
            case 0x09:
            case 0x0B:
                memoryOut.memValue.set(pipeline.readByte(memoryIn.valueA.get()));
                break;
        }

        memoryOut.valid.set(memoryIn.valid.get());

        }
        catch (InvalidAddressException ex)
        {
            memoryOut.valid.set(2);
        }
        }
        else
        {
            memoryOut.valid.set(memoryIn.valid.get());
        }
    }

    @Override
    protected void commitStage() throws InvalidInstructionException, HaltException, InvalidAddressException, TimingException {
        if (writeBackIn.valid.get() == 1)
        {
            try
            {
                try
                {
                    if (writeBackIn.destE.get() != 0xf && writeBackIn.condition.get() == 1)
                    {
                        state.write(writeBackIn.destE.get(), writeBackIn.result.get());
                    }
                    if (writeBackIn.destM.get() != 0xf)
                    {
                        state.write(writeBackIn.destM.get(), writeBackIn.memValue.get());
                    }
                    writeBackOut.status.set(writeBackIn.valid.get());
                }
                catch (MemoryAccessException cause)
                {
                    throw new InvalidInstructionException(this, cause);
                }
            }
            catch (InvalidInstructionException ex)
            {
                writeBackOut.status.set(3);
            }
        }
        else
        {
            writeBackOut.status.set(writeBackIn.valid.get());
        }

        if (writeBackOut.status.get() == 2)
        {
            throw new InvalidAddressException();
        }
        if (writeBackOut.status.get() == 3)
        {
            throw new InvalidInstructionException(this);
        }
        if (writeBackOut.status.get() == 4)
        {
            throw new HaltException(this);
        }

        if (writeBackIn.valid.get() == 1)
        {
            selectNextPc();
        }
    }
    
    private void selectNextPc() {
        switch (executeIn.kind.get())
        {
            case 0x07:
                if (memoryIn.condition.get() == 1)
                {
                    writeBackOut.pc.set(executeIn.constant.get());
                }
                else
                {
                    writeBackOut.pc.set(executeIn.nextPc.get());
                }
                break;
            case 0x08:
                writeBackOut.pc.set(executeIn.constant.get());
                break;
            case 0x09:
                writeBackOut.pc.set(writeBackIn.memValue.get());
                break;
            default:
                writeBackOut.pc.set(executeIn.nextPc.get());
                break;
        }
    }
}

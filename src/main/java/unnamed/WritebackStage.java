package unnamed;

/**
 * The write-back stage of a pipeline cycle.
 */
class WritebackStage extends StageThread {
    WritebackStage( PipelineProcessor processor ) {
        super( processor, processor.writebackRegister );
    }

    @Override
    protected void runStage() throws Exception {
        processor.executeInstruction();
    }
}

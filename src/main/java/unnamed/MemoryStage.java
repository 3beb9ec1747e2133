package unnamed;

/**
 * The memory stage of a pipeline cycle.
 */
class MemoryStage extends StageThread {
    MemoryStage( PipelineProcessor processor ) {
        super( processor, processor.memoryRegister );
    }

    @Override
    protected void runStage() throws Exception {
        processor.onHalt();
    }
}

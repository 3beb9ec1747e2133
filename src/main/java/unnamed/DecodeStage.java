package unnamed;

/**
 * The decode stage of a pipeline cycle.
 */
class DecodeStage extends StageThread {
    DecodeStage( PipelineProcessor processor ) {
        super( processor, processor.decodeRegister );
    }

    @Override
    protected void runStage() throws Exception {
        processor.onStart();
    }
}

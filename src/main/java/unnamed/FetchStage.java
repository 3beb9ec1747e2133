package unnamed;

/**
 * The fetch stage of a pipeline cycle.
 */
class FetchStage extends StageThread {
    FetchStage( PipelineProcessor processor ) {
        super( processor, processor.fetchRegister );
    }

    @Override
    protected void runStage() throws Exception {
        processor.onReset();
    }
}

package unnamed;

/**
 * The execute stage of a pipeline cycle.
 */
class ExecuteStage extends StageThread {
    ExecuteStage( PipelineProcessor processor ) {
        super( processor, processor.executeRegister );
    }

    @Override
    protected void runStage() throws Exception {
        processor.onStop();
    }
}

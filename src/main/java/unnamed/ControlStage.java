package unnamed;

/**
 * The control stage of a pipeline cycle.
 */
class ControlStage extends StageThread {
    ControlStage( PipelineProcessor processor ) {
        super( processor, processor.fetchRegister );
    }

    @Override
    protected void runStage() throws Exception {
        processor.detectHazards();
    }
}

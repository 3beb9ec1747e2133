package unnamed;

/**
 * Runs one stage of a pipeline cycle in its own thread. A failure is kept,
 * with the address of the instruction in the stage's register, for the
 * processor to rethrow after all stages have ended.
 */
public abstract class StageThread extends Thread {
    StageThread( PipelineProcessor processor, RegisterBank register ) {
        this.processor = processor;
        this.register = register;
    }

    protected abstract void runStage() throws Exception;

    @Override
    public void run() {
        try {
            runStage();
        } catch( Exception e ) {
            failure = e;
            address = register.readByName( MachineState.CURRENT_ADDRESS_NAME );
        }
    }

    final PipelineProcessor processor;
    final RegisterBank register;
    Exception failure;
    int address;
}

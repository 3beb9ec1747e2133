package unnamed;

/** Runs a task on a thread of the kind that runs a pipeline stage. */
public class StageTask extends StageThread {
    private final Runnable task;

    public StageTask(Runnable task) {
        super(null, null);
        this.task = task;
    }

    @Override
    protected void runStage() {
        task.run();
    }
}

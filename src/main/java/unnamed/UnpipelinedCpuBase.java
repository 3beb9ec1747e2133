/*
 * Same as CpuBase except that it passes false as PipelineProcessor's third argument.
 */
package unnamed;

public abstract class UnpipelinedCpuBase extends PipelineProcessor {
    public UnpipelinedCpuBase(String name, MemoryDevice memory) {
        super(name, memory, false);
    }
}

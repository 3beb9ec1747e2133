/*
 * Differs from UnpipelinedCpuBase only by passing true, not false, as PipelineProcessor's third
 * argument.
 */
package unnamed;

public abstract class CpuBase extends PipelineProcessor {
    public CpuBase(String name, MemoryDevice m) {
        super(name, m, true);
    }
}

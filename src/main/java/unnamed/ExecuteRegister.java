package unnamed;

public class ExecuteRegister extends
    PipelineRegister<ExecuteLatch, ExecutePipeControl> {
  public Register stat = defineRegister("stat", UnsignedByte.class, true, false, true, 1l);
  public Register iCd = defineRegister("iCd", UnsignedByte.class, true, false, true, 1l);
  public Register iFn = defineRegister("iFn", UnsignedByte.class);
  public Register valC = defineUnextended("valC", Integer.class);
  public Register valA = defineUnextended("valA", Integer.class);
  public Register valB = defineUnextended("valB", Integer.class);
  public Register dstE = defineRegister("dstE", UnsignedByte.class, 0xFl);
  public Register dstM = defineRegister("dstM", UnsignedByte.class, 0xFl);
  public Register srcA = defineRegister("srcA", UnsignedByte.class, 0xFl);
  public Register srcB = defineRegister("srcB", UnsignedByte.class, 0xFl);
  public Register valP = defineRegister("valP", Integer.class);

  final PipelineProcessor owner;

  public ExecuteRegister(PipelineProcessor owner) {
    super(owner, "E");
    this.owner = owner;
  }
}

/*
 * Declares the execute stage's eleven registers and names the stage E under its owning processor.
 * Its ports are an ExecuteLatch on the input side and ExecuteOutputs on the output side.
 */
package unnamed;

public class ExecuteRegister extends
    PortStage<ExecuteLatch, ExecuteOutputs> {
  public Register stat = addRegister("stat", ByteNumber.class, true, false, true, 1l);
  public Register iCd = addRegister("iCd", ByteNumber.class, true, false, true, 1l);
  public Register iFn = addRegisterOfType("iFn", ByteNumber.class);
  public Register valC = addReadOnlyRegister("valC", Integer.class);
  public Register valA = addReadOnlyRegister("valA", Integer.class);
  public Register valB = addReadOnlyRegister("valB", Integer.class);
  /**
   * dstE, dstM, srcA and srcB all start from the same initial value, 0xF.
   */
  public Register dstE = addRegisterWithInitial("dstE", ByteNumber.class, 0xFl);
  public Register dstM = addRegisterWithInitial("dstM", ByteNumber.class, 0xFl);
  public Register srcA = addRegisterWithInitial("srcA", ByteNumber.class, 0xFl);
  public Register srcB = addRegisterWithInitial("srcB", ByteNumber.class, 0xFl);
  public Register valP = addRegisterOfType("valP", Integer.class);

  final PipelineProcessor owner;

  public ExecuteRegister(PipelineProcessor owner) {
    super(owner, "E");
    this.owner = owner;
  }
}

/*
 * Declares the decode stage's nine registers, pc through valP, and names the stage D under its
 * owning processor. The first four use the full addRegister form with explicit flags and a final
 * argument, while the others go through shorthand helpers.
 */
package unnamed;

public class DecodeRegister extends
    PortStage<DecodeLatch, DecodeControl> {
  public Register pc = addRegister("pc", Integer.class, true, false, false, -1l);
  public Register prPC = addRegister("prPC", Integer.class, true, false, false, -1l);
  public Register stat = addRegister("stat", ByteNumber.class, true, false, true, 1l);
  public Register iCd = addRegister("iCd", ByteNumber.class, true, false, true, 1l);
  public Register iFn = addRegisterOfType("iFn", ByteNumber.class);
  public Register rA = addRegisterOfType("rA", ByteNumber.class);
  public Register rB = addRegisterOfType("rB", ByteNumber.class);
  public Register valC = addReadOnlyRegister("valC", Integer.class);
  public Register valP = addRegisterOfType("valP", Integer.class);

  final PipelineProcessor owner;

  public DecodeRegister(PipelineProcessor owner) {
    super(owner, "D");
    this.owner = owner;
  }
}

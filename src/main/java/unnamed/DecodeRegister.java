package unnamed;

public class DecodeRegister extends
    PipelineRegister<DecodeLatch, DecodeControl> {
  public Register pc = defineRegister("pc", Integer.class, true, false, false, -1l);
  public Register prPC = defineRegister("prPC", Integer.class, true, false, false, -1l);
  public Register stat = defineRegister("stat", UnsignedByte.class, true, false, true, 1l);
  public Register iCd = defineRegister("iCd", UnsignedByte.class, true, false, true, 1l);
  public Register iFn = defineRegister("iFn", UnsignedByte.class);
  public Register rA = defineRegister("rA", UnsignedByte.class);
  public Register rB = defineRegister("rB", UnsignedByte.class);
  public Register valC = defineUnextended("valC", Integer.class);
  public Register valP = defineRegister("valP", Integer.class);

  final PipelineProcessor owner;

  public DecodeRegister(PipelineProcessor owner) {
    super(owner, "D");
    this.owner = owner;
  }
}

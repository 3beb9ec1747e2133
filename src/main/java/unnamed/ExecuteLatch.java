/*
 * Accessors for the execute stage's eleven inputs; construction registers input indices 0 through
 * 10 with the owning execute register, one index per field.
 */
package unnamed;

public class ExecuteLatch {
  public RegisterAccessor stat;
  public RegisterAccessor icode;
  public RegisterAccessor ifun;
  public RegisterAccessor constant;
  public RegisterAccessor valA;
  public RegisterAccessor valB;
  public RegisterAccessor dstE;
  public RegisterAccessor dstM;
  public RegisterAccessor srcA;
  public RegisterAccessor srcB;
  public RegisterAccessor nextPC;

  final ExecuteRegister owner;

  public ExecuteLatch(ExecuteRegister executeRegister) {
    owner = executeRegister;
    owner.setInputIndices(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10);
  }
}

/*
 * Accessors for the decode register's nine inputs, from pc to valP; construction registers input
 * indices 0 through 8 with the owning decode register.
 */
package unnamed;

public class DecodeLatch {
  public RegisterAccessor pc;
  public RegisterAccessor prPC;
  public RegisterAccessor stat;
  public RegisterAccessor iCd;
  public RegisterAccessor iFn;
  public RegisterAccessor rA;
  public RegisterAccessor rB;
  public RegisterAccessor valC;
  public RegisterAccessor valP;

  final DecodeRegister owner;

  public DecodeLatch(DecodeRegister decodeRegister) {
    owner = decodeRegister;
    owner.setInputIndices(0, 1, 2, 3, 4, 5, 6, 7, 8);
  }
}

/*
 * Decode-stage output readers plus the stall and bubble flags that pick how the decode register
 * advances; construction registers output indices 2 through 8.
 */
package unnamed;

public class DecodeControl {
  public RegisterReader stat;
  public RegisterReader iCd;
  public RegisterReader iFn;
  public RegisterReader rA;
  public RegisterReader rB;
  public RegisterReader valC;
  public RegisterReader valP;
  public boolean stall;
  public boolean bubble;

  final DecodeRegister owner;

  public DecodeControl(DecodeRegister decodeRegister) {
    owner = decodeRegister;
    owner.setOutputIndices(2,3,4,5,6,7,8);
  }
}

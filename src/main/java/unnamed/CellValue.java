/*
 * A named string cell owned by a DataTable that records whether setValue ever changed it.
 */
package unnamed;

public class CellValue {
  int address;
  boolean changed;
  String name;
  String value;
  String defaultValue;
  final DataTable owner;
  
  public CellValue(DataTable parent, int address, String name, 
      String value, String defaultValue) 
  {
    owner = parent;
    changed = false;
    this.address = address;
    this.name = name;
    this.value = value;
    this.defaultValue = defaultValue;
  }
  
  /**
   * Returns the trimmed value, with "nop" mapped to an empty string
   */
  private String selectedValue() {
    return value.trim().equals("nop") ? "" : 
      (value.trim());
  }
    
  public String toString() {
    return value;
  }
  
  public String toSelectedString() {
    return selectedValue();
  }
  
  /**
   * A new value is ignored when its trimmed text matches the trimmed current value or the selected
   * form; with value "nop", setting "" or " nop " leaves the value as it is and changed false.
   */
  public void setValue(String value) {
    if(!value.trim().equals(this.value.trim()) && !value.trim().equals(selectedValue())) {
      this.value = value;
      changed = true;
    }
  }
  
  public boolean hasChanged() {
    return changed;
  }
}

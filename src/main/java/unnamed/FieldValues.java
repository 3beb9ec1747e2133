/*
 * Cursor over an int array. next returns the value at the cursor and advances it, and markPosition
 * and resetPosition save and restore the cursor. append concatenates another instance's values in
 * place, keeping position and mark.
 */
package unnamed;

public class FieldValues {
  int[] values;
  int position;
  int mark;
  
  public FieldValues(int[] values) {
    this.values = values;
    this.position = 0;
    this.mark = 0;
  }
  
  public FieldValues(int v) {
    this.values = new int[] {v}; 
    this.position = 0;
    this.mark = 0;
  }
  
  public int next() {
    position++;
    return values[position - 1];
  }
  
  public void markPosition() {
    mark = position;
  }
  
  public void resetPosition() {
    position = mark;
  }
  
  public FieldValues append(FieldValues a) {
    int[] ret = new int[values.length + a.values.length];
    
    for(int i = 0; i < values.length; i++)
      ret[i] = values[i];
    for(int i = 0, j = values.length; i < a.values.length; i++, j++)
      ret[j] = a.values[i];
    
    values = ret;
    return this;
  }
}

/*
 * Kinds of change carried by ChangeEvent to table observers.
 */
package unnamed;

public enum ChangeType {
  READ, 
  WRITE, 
  CURSOR_SET, 
  CURSOR_CLEAR,
  
  WRITE_BY_USER,
  CHANGING,
  ROWS_INSERTED,
  ROWS_DELETED,
}

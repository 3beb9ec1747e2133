/*
 * Table-style model with observer registration: cell access by row and column, single and bulk
 * writes, row insertion and deletion with matching can-checks, and undo listener registration.
 */
package unnamed;

import java.util.Observer;

import javax.swing.event.UndoableEditListener;

public interface RegisterBase {
  public void addObserver(Observer o);
  
  public Class<?> getColumnClass(int columnIndex);
  public int getColumnCount();
  public String getColumnName(int columnIndex);
  public int getRowCount();
  public Object getValueAt(int rowIndex, int columnIndex);
  public boolean isCellEditable(int rowIndex, int columnIndex);
  public void setValueAt(Object aValue, int rowIndex, int columnIndex);
  
  public void insertValueAt(Object value, int row, int column);
  /**
   * Bulk writes take one value per row, starting at row in the given column, as
   * ObservableTableModel implements them.
   */
  public void setValuesAt(Object[] values, int row, int column);
  public void insertValuesAt(Object[] values, int row, int column);
  
  public boolean insertRows(int row);
  public boolean deleteRows(int row);
  public boolean canInsertRows(int row);
  public boolean canDeleteRows(int row);
  public void addUndoableEditListener(UndoableEditListener undoableEditListener);
}

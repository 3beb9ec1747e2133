/*
 * Base table model on top of Observable. By default it has one row and one String column, nothing
 * is editable, writes are ignored and rows cannot be inserted or deleted, so subclasses override
 * only what they need.
 */
package unnamed;

import java.util.List;
import java.util.Observable;

import javax.swing.event.UndoableEditListener;

public abstract class ObservableTableModel extends Observable
  implements RegisterBase {
  /**
   * setChanged is needed first, since Observable.notifyObservers does nothing unless the changed
   * flag is set.
   */
  protected void notifyChange(ChangeEvent change) {
    setChanged();
    notifyObservers(change);
  }
  
  protected void notifyChanges(List<ChangeEvent> changes) {
    setChanged();
    notifyObservers(changes);
  }
  
  public void setValuesAt(Object[] values, int row, int column) {
    for(int i = 0; i < values.length; i++)
      setValueAt(values[i], row + i, column);
  }
  
  public boolean insertRows(int row) { return false; }
  public boolean deleteRows(int row) { return false; }

  public boolean canInsertRows(int row) { return false; }
  public boolean canDeleteRows(int row) { return false; }
  @Override
  public void addUndoableEditListener(UndoableEditListener undoableEditListener) {
  }

  @Override
  public Class<?> getColumnClass(int columnIndex) {
    return String.class;
  }

  @Override
  public int getColumnCount() {
    return 1;
  }

  @Override
  public String getColumnName(int columnIndex) {
    return "";
  }

  @Override
  public int getRowCount() {
    return 1;
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    return null;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return false;
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
  }

  public void insertValueAt(Object value, int row, int column) {
    setValueAt(value, row, column);
  }

  /**
   * Writes the values to consecutive rows starting at row, all in the given column, through
   * setValueAt, just as setValuesAt does.
   */
  public void insertValuesAt(Object[] values, int row, int column) {
    for(int i = 0; i < values.length; i++)
      setValueAt(values[i], row + i, column);
  }
}

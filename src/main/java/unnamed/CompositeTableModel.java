/*
 * Joins two RegisterBase models side by side into one table: the first model's columns come first,
 * then the second's, and the row count is the larger of the two. Each cell call goes to the model
 * that owns the column, with the column made local to it; rows past that model's end read as null
 * and are not editable. Both models are observed, and their ChangeEvents are passed on with the
 * second model's columns shifted by the first's column count.
 */
package unnamed;

import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class CompositeTableModel extends ObservableTableModel
  implements Observer {
  private RegisterBase first;
  private RegisterBase second;
  
  public CompositeTableModel(RegisterBase t1, RegisterBase t2) {
    this.first = t1;
    this.second = t2;
    
    first.addObserver(this);
    second.addObserver(this);
  }
  
  /**
   * Rows are inserted only when both models allow it, so the two stay aligned row for row.
   */
  public boolean insertRows(int row) {
    if(canInsertRows(row)) {
      boolean ret = true;
      ret &= first.insertRows(row);
      assert(ret);
      ret &= second.insertRows(row);
      assert(ret);
      return true;
    }
    
    return false;
  }

  public boolean deleteRows(int row) {
    if(canDeleteRows(row)) {
      boolean ret = true;
      
      ret &= first.deleteRows(row);
      assert(ret);
      ret &= second.deleteRows(row);
      assert(ret);
      return true;
    }
    
    return false; 
  }
  
  public boolean canInsertRows(int row) { 
    return first.canInsertRows(row) && second.canInsertRows(row); 
  }
  
  public boolean canDeleteRows(int row) { 
    return first.canDeleteRows(row) && second.canDeleteRows(row); 
  }
  
  /**
   * Each notification argument must be a ChangeEvent; with two columns in the first model, a
   * change at column 1 of the second is reported as column 3.
   */
  public void update(Observable o, Object arg) {
    ChangeEvent e = (ChangeEvent)arg;
    if(o == first)
      notifyChange(e);
    else {      
      Vector<IndexChange> changes = new Vector<IndexChange>();
      for(IndexChange cq: e.getChanges())
        changes.add(new IndexChange(cq.row, cq.column + first.getColumnCount()));
        
      notifyChange(new ChangeEvent(e.getType(), changes));
    }
  }
  
  private RegisterBase modelFor(int column) {
    return column < first.getColumnCount() ?
        first : second;
  }
  
  /**
   * Columns at or past the first model's count are offset by it; with a count of 2, column 4 maps
   * to column 2 of the second.
   */
  private int localIndex(int column) {
    return column - 
      (column < first.getColumnCount() ? 0 : first.getColumnCount());
  }
  
  @Override
  public Class<?> getColumnClass(int columnIndex) {
    return modelFor(columnIndex).getColumnClass(localIndex(columnIndex));
  }
  
  @Override
  public int getColumnCount() {
    return first.getColumnCount() + second.getColumnCount();
  }

  @Override
  public String getColumnName(int columnIndex) {
    return modelFor(columnIndex).getColumnName(localIndex(columnIndex));
  }

  @Override
  public int getRowCount() {
    return Math.max(first.getRowCount(), second.getRowCount());
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    return rowIndex < modelFor(columnIndex).getRowCount() ?
        modelFor(columnIndex).getValueAt(rowIndex, localIndex(columnIndex)) : null;
  }

  @Override
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    return rowIndex < modelFor(columnIndex).getRowCount() ?
        modelFor(columnIndex).isCellEditable(rowIndex, localIndex(columnIndex)) : false;
  }

  @Override
  public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
    if(rowIndex < modelFor(columnIndex).getRowCount())
      modelFor(columnIndex).setValueAt(aValue, rowIndex, localIndex(columnIndex));
  }
}

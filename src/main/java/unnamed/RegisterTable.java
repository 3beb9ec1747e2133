/*
 * Table model whose row i is the preview row at the address stored in registers[i], read from the
 * cell at rows[i] and columns[i]; the columns come straight from preview. It observes each
 * register. A WRITE or WRITE_BY_USER from a register is reported as a change to every column of
 * that register's row, and other change types are ignored.
 */
package unnamed;

import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Row i shows the row of a preview table at the address held in
 * registers[i] (its cell at rows[i], columns[i]), and changes with it.
 */
public class RegisterTable extends ObservableTableModel
  implements Observer {
  private RegisterBase preview;
  private List<RegisterBase> registers;
  private List<Integer> rows;
  private List<Integer> columns;
  
  public RegisterTable(RegisterBase preview, List<RegisterBase> registers,
      List<Integer> rows, List<Integer> columns) {
    this.preview = preview;
    this.registers = registers;
    this.rows = rows;
    this.columns = columns;
    
    for(RegisterBase register: registers)
      register.addObserver(this);
  }
  
  private int addressAt(int row) {
    // The cell must hold a Number; anything else throws ClassCastException.
    return ((Number)registers.get(row).getValueAt(rows.get(row), 
        columns.get(row))).intValue();
  }
  
  public void update(Observable o, Object arg) {
    ChangeEvent e = (ChangeEvent)arg;
    if(e.getType() != ChangeType.WRITE && e.getType() != ChangeType.WRITE_BY_USER)
      return;
    
    // indexOf finds the first position, so a register listed twice is reported only for its first
    // row.
    int row = registers.indexOf(o);
    List<IndexChange> changes = new Vector<IndexChange>();
    for(int column = 0; column < getColumnCount(); column++)
      changes.add(new IndexChange(row, column));
    notifyChange(new ChangeEvent(e.getType(), changes));
  }
  
  @Override
  public Class<?> getColumnClass(int columnIndex) {
    return preview.getColumnClass(columnIndex);
  }
  
  @Override
  public int getColumnCount() {
    return preview.getColumnCount();
  }

  @Override
  public String getColumnName(int columnIndex) {
    return preview.getColumnName(columnIndex);
  }

  @Override
  public int getRowCount() {
    return registers.size();
  }

  @Override
  public Object getValueAt(int rowIndex, int columnIndex) {
    return preview.getValueAt(addressAt(rowIndex), columnIndex);
  }
}

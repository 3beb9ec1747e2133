package ui.gui;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import unnamed.BaseTableModel;
import unnamed.ChangeEvent;
import unnamed.ChangeType;
import unnamed.Converter;
import unnamed.CellPosition;
import unnamed.RegisterBase;

/**
 * Class ConversionTableModel.
 */
class ConversionTableModel extends BaseTableModel implements Observer {

    /**
     * ConversionTableModel constructor.
     *
     * @param register
     *            Integer register to listen on
     * @param column
     *            Column index
     * @param converter
     *            Converter
     * @param conversionName
     *            Conversion to <unit type>. Will be displayed in column 2 of
     *            table.
     */
    ConversionTableModel(final RegisterBase register,
            final int column, final Converter converter,
            final String conversionName) {
        unitName = register;
        this.column = column;
        this.converter = converter;
        unitName2 = conversionName;
        cachedValues = new Vector<Object>();
        cachedValues.setSize(getRowCount());
        unitName.addObserver(this);
        converter.addObserver(this);
    }

    /**
     * Called whenever an Integer register or a Converter changes.
     *
     * @param o
     *            RegisterBase if o is an Integer register, Converter if o is a
     *            Converter
     * @param arg
     *            Cell change information as a ChangeEvent object if o is an
     *            Integer register.
     */
    @Override
    public void update(final Observable o, final Object arg) {
        if (o == unitName) {
            final ChangeEvent event = (ChangeEvent) arg;
            fireChange(new ChangeEvent(event.getType(), Arrays.asList(
                    new CellPosition(event.getRow(), 0),
                    new CellPosition(event.getRow(), 1))));
        } else if (o == converter) {
            for (int i = 0; i < getRowCount(); i++) {
                // Write into column 1 cached value if converter causes change
                final Object register = unitName.read(i, column);
                final Object value = converter.convert(register);
                final Object cachedValue = cachedValues.get(i);
                if ((cachedValue == null || value == null)
                        && cachedValue != value
                        || value != null
                        && cachedValue != null
                        && !value.equals(cachedValue)) {
                    cachedValues.set(i, value);
                    fireChange(new ChangeEvent(ChangeType.WRITE_BY_USER, i, 1));
                }
            }
        }
    }

    @Override
    public Class<?> getColumnClass(final int col) {
        if (col == 0) {
            return Integer.class;
        }
        if (col == 1) {
            return String.class;
        }
        throw new AssertionError();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName(final int col) {
        if (col == 0) {
            return "As Int";
        }
        if (col == 1) {
            return "As ".concat(unitName2);
        }
        throw new AssertionError();
    }

    @Override
    public int getRowCount() {
        return unitName.getCount();
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        if (col == 0) {
            return new IntegerValue(this, (Integer) unitName.read(row, column));
        }
        if (col == 1) {
            final Object value = converter.convert(unitName.read(row, column));
            return value != null ? value : "";
        }
        throw new AssertionError();
    }

    @Override
    public boolean isCellEditable(final int row, final int col) {
        return col == 0;
    }

    @Override
    public void setValueAt(final Object val, final int row, final int col) {
        assert col == 0;
        unitName.write(((IntegerValue) val).toNumber(), row, column);
    }

    /** Integer register listened on. */
    RegisterBase unitName;
    /** Column of the register that is read and converted. */
    int column;
    /** Which converter to listen on. */
    Converter converter;
    /** Name of the conversion, shown in the header of column 1. */
    String unitName2;
    /** Last converted value of each row. */
    Vector<Object> cachedValues;
}

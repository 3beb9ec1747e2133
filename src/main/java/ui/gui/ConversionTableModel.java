package ui.gui;

import java.util.Arrays;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import unnamed.ChangeEvent;
import unnamed.ChangeType;
import unnamed.IndexChange;
import unnamed.ObservableTableModel;
import unnamed.RegisterBase;
import unnamed.ValueCodec;

/**
 * Class ConversionTableModel.
 */
class ConversionTableModel extends ObservableTableModel implements Observer {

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
            final int column, final ValueCodec converter,
            final String conversionName) {
        this.register = register;
        this.column = column;
        this.converter = converter;
        this.conversionName = conversionName;
        cachedValues = new Vector<Object>();
        cachedValues.setSize(getRowCount());
        register.addObserver(this);
        converter.addObserver(this);
    }

    /**
     * Called whenever an Integer register or a Converter changes.
     *
     * @param o
     *            RegisterBase if o is an Integer register, ValueCodec if o is a
     *            ValueCodec
     * @param arg
     *            Cell change information as a ChangeEvent object if o is an
     *            Integer register.
     */
    @Override
    public void update(final Observable o, final Object arg) {
        if (o == register) {
            final ChangeEvent event = (ChangeEvent) arg;
            notifyChange(new ChangeEvent(event.getType(), Arrays.asList(
                    new IndexChange(event.getIndex(), 0),
                    new IndexChange(event.getIndex(), 1))));
        } else if (o == converter) {
            for (int i = 0; i < getRowCount(); i++) {
                // Write into column 1 cached value if converter causes change
                final Object value = converter.encode(register.getValueAt(i, column));
                final Object cachedValue = cachedValues.get(i);
                if ((cachedValue == null || value == null)
                        && cachedValue != value
                        || value != null
                        && cachedValue != null
                        && !value.equals(cachedValue)) {
                    cachedValues.set(i, value);
                    notifyChange(new ChangeEvent(ChangeType.WRITE_BY_USER, i, 1));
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
            return "As ".concat(conversionName);
        }
        throw new AssertionError();
    }

    @Override
    public int getRowCount() {
        return register.getRowCount();
    }

    @Override
    public Object getValueAt(final int row, final int col) {
        if (col == 0) {
            return register.getValueAt(row, column);
        }
        if (col == 1) {
            final Object value = converter.encode(register.getValueAt(row, column));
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
        register.setValueAt(val, row, column);
    }

    /** Integer register listened on. */
    RegisterBase register;
    /** Column of the register that is read and converted. */
    int column;
    /** Which converter to listen on. */
    ValueCodec converter;
    /** Name of the conversion, shown in the header of column 1. */
    String conversionName;
    /** Last converted value of each row. */
    Vector<Object> cachedValues;
}

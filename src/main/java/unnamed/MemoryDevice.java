/*
 * Abstract byte-addressed store that doubles as a two-column table of address and byte value. Each
 * public checked accessor tests checkRange first and throws InvalidAddressException before
 * touching memory, then delegates to a do* variant. The do* variants do raw access through the
 * subclass's readBytes and writeBytes and fire one change event naming every touched address.
 * Words are four consecutive bytes, converted by the subclass's toInt and toBytes. Table edits
 * write one byte at a time and report what was written even when a later byte fails.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public abstract class MemoryDevice extends ObservableTableModel {
    /**
     * Each call returns a new view, and the view translates every address through map before it
     * reaches this device.
     */
    public MemoryView view( AddressMapper map ) {
        return new MemoryView( this, map );
    }

    /**
     * AddressMapper returns addresses unchanged, so this view reaches the device directly.
     */
    MemoryView defaultView() {
        return view( new AddressMapper() );
    }
    
    // raw byte access implemented by concrete devices; these fire no change events.
    protected abstract byte[] readBytes( int n, int length )
        throws InvalidAddressException;
    protected abstract void writeBytes( int n, byte[] bytes )
        throws InvalidAddressException;
    /**
     * A false result makes every checked accessor throw InvalidAddressException before any byte is
     * read or written.
     */
    protected abstract boolean checkRange( int addr, int length );

    public abstract int toInt( byte lsb, byte b2, byte b3, byte msb );
    public abstract byte[] toBytes( int i );
    public abstract int size();

    public final MemoryCell[] readRegisters( int addr, int length )
        throws InvalidAddressException {
        if( !checkRange( addr, length ) )
            throw new InvalidAddressException();
        return doReadRegisters( addr, length );
    }
    
    public final void writeRegisters( int n, MemoryCell[] cells )
        throws InvalidAddressException {
        if( !checkRange( n, cells.length ) )
            throw new InvalidAddressException();
        doWriteRegisters( n, cells );
        return;
    }

    /**
     * Skips checkRange, so callers that use it directly must ensure the range themselves. The READ
     * event fires only after readBytes succeeds and holds one single-cell IndexChange per address;
     * for n = 16 and length = 4 it lists 16, 17, 18 and 19.
     */
    public final MemoryCell[] doReadRegisters( int n, int length )
        throws InvalidAddressException {
        MemoryCell[] cells =
            MemoryCell.fromBytes( readBytes( n, length ) );

        List<IndexChange> changes =
            new Vector<IndexChange>();

        for( int j = 0; j < length; ++ j )
            changes.add( new IndexChange( n + j, 1 ) );

        notifyChange( new ChangeEvent( ChangeType.READ, changes ) );
        
        return cells;
    }

    /**
     * Mirror of doReadRegisters: all bytes are written first, then one WRITE event lists n through
     * n + cells.length - 1; a failed write fires nothing.
     */
    public final void doWriteRegisters( int n, MemoryCell[] cells )
        throws InvalidAddressException {
        writeBytes( n, MemoryCell.toBytes( cells ) );

        List<IndexChange> changes =
            new Vector<IndexChange>();

        for( int j = 0; j < cells.length; ++ j )
            changes.add( new IndexChange( n + j, 1 ) );

        notifyChange( new ChangeEvent( ChangeType.WRITE, changes ) );
        
        return;
    }
        
    public int readWord( int n )
        throws InvalidAddressException {
        if( !checkRange( n, 4 ) )
            throw new InvalidAddressException();
        return doReadWord( n );
    }
            
    public void writeWord( int n, int i )
        throws InvalidAddressException {
        if( !checkRange( n, 4 ) )
            throw new InvalidAddressException();
        doWriteWord( n, i );
    }

    /**
     * Reads through doReadRegisters, so a READ event for the four addresses fires. The byte at n
     * goes to toInt's first argument and the byte at n+3 to its last, which leaves byte order to
     * the subclass.
     */
    public int doReadWord( int n )
        throws InvalidAddressException {
        byte[] m = MemoryCell.toBytes( doReadRegisters( n, 4 ) );
        return toInt( m[0], m[1], m[2], m[3] );
    }

    public void doWriteWord( int n, int i )
        throws InvalidAddressException {
        doWriteRegisters( n, MemoryCell.fromBytes( toBytes( i ) ) );
    }

    /**
     * Compares whole contents through readBytes, so no events fire; devices of different size
     * compare unequal, and an address failure also counts as unequal.
     */
    public boolean sameContents( MemoryDevice x ) {
        try {
            return
                Arrays.equals
                ( readBytes( 0, size() ), x.readBytes( 0, x.size() ) );
        } catch( InvalidAddressException a ) {
            return false;
        }
    }
    
    // creates a new device of the same class and size through its (int) constructor.
    public static MemoryDevice copy( MemoryDevice m ) {
        // Only the size carries over, and no bytes of m are written to the result. A class lacking
        // a public (int) constructor yields AssertionError, and an exception thrown by the
        // constructor is rethrown unwrapped.
        Class<?> c = m.getClass();
        try {
            return (MemoryDevice)
                c.getConstructor( new Class<?> []{ Integer.TYPE } )
                .newInstance( new Object[]{ m.size() } );
        } catch( NoSuchMethodException x ) {
            throw new AssertionError( x );
        } catch( InstantiationException x ) {
            throw new AssertionError( x );
        } catch( IllegalAccessException x ) {
            throw new AssertionError( x );
        } catch( InvocationTargetException x ) {
            throw (RuntimeException) x.getTargetException();
        }
    }

    @Override
    public Class<?> getColumnClass( int i ) {
        if( i == 0 ) {
            return Integer.class;
        } else if( i == 1 ) {
            return Byte.class;
        } else
            throw new AssertionError();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    @Override
    public String getColumnName( int i ) {
        if( i == 0 ) {
            return "Address";
        } else if( i == 1 ) {
            return "Value";
        } else
            throw new AssertionError();
    }

    /**
     * One table row per byte of the device.
     */
    @Override
    public int getRowCount() {
        return size();
    }

    /**
     * Reads via readBytes, so displaying the table fires no READ event; an out-of-range row
     * surfaces as IndexOutOfBoundsException.
     */
    @Override
    public Object getValueAt( int i, int j ) {
        if( j == 0 ) {
            return i;
        } else if( j == 1 ) {
            try {
                return readBytes( i,  1 )[0];
            } catch( InvalidAddressException e ) {
                throw new IndexOutOfBoundsException();
            }
        } else
            throw new AssertionError();
    }

    @Override
    public boolean isCellEditable( int i, int j ) {
        if( j == 0 ) {
            return false;
        } else if( j == 1 ) {
            return true;
        } else
            throw new AssertionError();
    }

    /**
     * Expects a Byte[] and writes one byte per address from row i onward. The finally block fires
     * a WRITE event even when a write fails, listing only the bytes already written. For example,
     * three bytes at row 10 with row 12 out of range report rows 10 and 11, then throw
     * IndexOutOfBoundsException.
     */
    @Override
    public void setValuesAt( Object[] e, int i, int j ) {
        if( j == 1 ) {
            List<IndexChange> l = new Vector<IndexChange>();
            try {
                Byte[] bl = (Byte[]) e;
                for( int js = 0; js < bl.length; ++ js ) {
                    writeBytes( i + js, new byte[]{ bl[js].byteValue() } );
                    l.add( new IndexChange( i + js, j ) );
                }
            } catch( InvalidAddressException x ) {
                throw new IndexOutOfBoundsException();
            } finally {
                notifyChange( new ChangeEvent( ChangeType.WRITE, l ) );
            }
        } else
            throw new AssertionError();
    }

    /**
     * Same byte-by-byte write as setValuesAt, but the event is typed WRITE_BY_USER.
     */
    @Override
    public void insertValuesAt( Object[] e, int i, int j ) {
        if( j == 1 ) {
            List<IndexChange> l = new Vector<IndexChange>();
            try {
                Byte[] bl = (Byte[]) e;
                for( int js = 0; js < bl.length; ++ js ) {
                    writeBytes( i + js, new byte[]{ bl[js].byteValue() } );
                    l.add( new IndexChange( i + js, j ) );
                }
            } catch( InvalidAddressException x ) {
                throw new IndexOutOfBoundsException();
            } finally {
                notifyChange( new ChangeEvent( ChangeType.WRITE_BY_USER, l ) );
            }
        } else
            throw new AssertionError();
    }

    /**
     * Single-value edits go through the array path, so they share its event behavior.
     */
    @Override
    public void setValueAt( Object e, int i, int j ) {
        setValuesAt( new Byte[]{ (Byte) e }, i, j );
    }

    @Override
    public void insertValueAt( Object e, int i, int j ) {
        insertValuesAt( new Byte[]{ (Byte) e }, i, j );
    }
}

/*
 * Named group of Registers kept two ways. Listed registers sit in an ordered Vector that backs
 * table rows, index access and sameValues. Every register, listed or not, is in a name map used
 * for name lookup and advance. The bank observes each register it creates and re-fires that
 * register's change event with the register's row index. Index access turns out-of-range errors
 * into MemoryAccessException, and name access turns unknown names into UnknownRegisterError.
 */
package unnamed;

import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

public class RegisterBank extends ObservableTableModel
    implements Observer {
    public RegisterBank( String n ) {
        name = n;
    }

    
    /**
     * Compares committed values pair by pair in listed order and stops at the first difference.
     * Unlisted registers and pending values are ignored, and a different count gives false at
     * once.
     */
    public boolean sameValues( RegisterBank y ) {
        boolean same = registers.size() == y.registers.size();
        if( same ) {
            int i = 0;
            while( same && i < registers.size() ) {
                same &= registers.get( i ).equalsCommitted( y .registers.get( i ) );
                i ++ ;
            }
        }
        return same;
    }

    public SimulatorState createDescriptor() {
        return new SimulatorState( this );
    }

    /**
     * A repeated name replaces the earlier register in the map, but an earlier listed one stays in
     * the Vector. For an unlisted register, indexOf in update gives -1, so its events carry row
     * -1.
     */
    public Register addRegister( String name, Class<?> klass,
                                 boolean unextended, boolean editable,
                                 boolean listed, long initial ) {
        Register r = new Register( name, klass, unextended, editable, initial );
        if( listed )
            registers.add( r );
        registersByName.put( name, r );
        r.addObserver( this );
        return r;
    }

    
    /**
     * Each helper below lists the register, and they differ only in unextended, editable and
     * initial; for example, addReadOnlyRegister sets unextended to false, so its reads
     * sign-extend.
     */
    public Register addRegisterWithInitial( String name, Class<?> klass, long initial ) {
        return addRegister( name, klass, true, false, true, initial );
    }

    public Register addEditableRegister( String name, Class<?> klass, boolean editable ) {
        return addRegister( name, klass, true, editable, true, 0 );
    }

    public Register addRegisterOfType( String name, Class<?> klass ) {
        return addRegister( name, klass, true, false, true, 0 );
    }

    public Register addReadOnlyRegister( String name, Class<?> klass ) {
        return addRegister( name, klass, false, false, true, 0 );
    }

    public Register addIntRegisterWithEditable( String name, boolean editable ) {
        return addRegister( name, Integer.class, true, editable, true, 0 );
    }

    public Register addFlaggedIntRegister( String name, boolean editable ) {
        return addRegister( name, Integer.class, false, editable, true, 0 );
    }

    public Register addIntRegister( String name ) {
        return addRegister( name, Integer.class, true, false, true, 0 );
    }

    public Register addReadOnlyIntRegister( String name ) {
        return addRegister( name, Integer.class, false, false, true, 0 );
    }

    public Register getRegister( String name ) {
        return registersByName.get( name );
    }

    public List<Register> getRegisters() { return registers; }

    public String getName() { return name; }

    /**
     * Vector.get throws ArrayIndexOutOfBoundsException for an index below 0 or past the end, which
     * is reported as MemoryAccessException.
     */
    final int readRegisterValue( int i )
        throws MemoryAccessException {
        try {
            return registers.get( i ).read();
        } catch( ArrayIndexOutOfBoundsException x ) {
            throw new MemoryAccessException( this );
        }
    }

    final void writeRegisterValue( int i, long v )
        throws MemoryAccessException {
        try {
            registers.get( i ).write( v );
        } catch( ArrayIndexOutOfBoundsException x ) {
            throw new MemoryAccessException( this );
        }
    }

    /**
     * An unknown name gives null from the map, and the resulting NullPointerException becomes
     * UnknownRegisterError.
     */
    public int readByName( String name ) {
        try {
            return registersByName.get( name ).read();
        } catch( NullPointerException n ) {
            throw new UnknownRegisterError( this );
        }
    }

    public int awaitByName( String name )
        throws TimingException {
        try {
            return registersByName.get( name ).awaitRead();
        } catch( NullPointerException n ) {
            throw new UnknownRegisterError( this );
        }
    }

    public int awaitValue( int n )
        throws TimingException, MemoryAccessException { 
        try {
            return registers.get( n ).awaitRead();
        } catch( ArrayIndexOutOfBoundsException x ) {
            throw new MemoryAccessException( this );
        }
    }

    public void writeByName( String name, long v ) {
        try {
            registersByName.get( name ).write( v );
        } catch( NullPointerException n ) {
            throw new UnknownRegisterError( this );
        }
    }
    
    /**
     * Steps every named register, unlisted ones included, in HashMap iteration order.
     */
    public void advance( RegisterUpdate op ) {
        for( Register r : registersByName.values() )
            r.advance( op );
    }

    /**
     * Keeps the register's event type and replaces its row with the register's listed index.
     */
    @Override
    public void update( Observable o, Object e ) {
        notifyChange( new ChangeEvent( ((ChangeEvent) e).getType(), registers.indexOf( o ), 1 ) );
    }

    @Override
    public int getColumnCount() { return 2; }

    @Override
    public Class<?> getColumnClass( int i ) {
        if( i == 0 ) {
            return String.class;
        } else if( i == 1 ) {
            return Long.class;
        } else
            throw new AssertionError();
    }

    @Override
    public String getColumnName( int i ) {
        if( i == 0 ) {
            return "Reg";
        } else if( i == 1 ) {
            return "Value";
        } else
            throw new AssertionError();
    }
    
    @Override
    public int getRowCount() { return registers.size(); }
    
    /**
     * Row i selects the register, and that register's one-row getValueAt ignores the row argument.
     */
    @Override
    public Object getValueAt( int i, int j ) {
        return registers.get( i ).getValueAt( i, j );
    }

    @Override
    public boolean isCellEditable( int i, int j ) {
        return registers.get( i ).isCellEditable( 0, j );
    }
    
    @Override
    public void setValueAt( Object e, int i, int j ) {
        registers.get( i ).setValueAt( e, i, j );
    }

    @Override
    public void insertValueAt( Object e, int i, int j ) {
        registers.get( i ).insertValueAt( e, i, j );
    }

    private String name;
    private Vector<Register> registers = new Vector<Register>();
    private HashMap<String, Register> registersByName = new HashMap<String, Register>();
}

/*
 * Handle whose get waits for a pending write through awaitRead and whose set writes pending.
 */
package unnamed;

public class RegisterAccessor {
    public RegisterAccessor( Register r ) {
        register = r;
    }

    public int get()
        throws TimingException {
        return register.awaitRead();
    }

    public void set( long x ) {
        register.write( x );
    }

    final Register register;
}

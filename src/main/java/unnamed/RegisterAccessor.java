package unnamed;

public class RegisterAccessor {
    public RegisterAccessor( Register r ) {
        register = r;
    }

    public int read()
        throws TimingException {
        return register.awaitRead();
    }

    public void write( long x ) {
        register.write( x );
    }

    final Register register;
}

/*
 * Handle that forwards read, readCommitted and write to one Register; SynchronizedRegisterView
 * overrides the reads so that they wait.
 */
package unnamed;

public class RegisterView {
    public RegisterView( Register r ) {
        register = r;
    }

    public int read() {
        return register.read();
    }

    public int readCommitted() {
        return register.readCommitted();
    }
        
    public void write( long x ) {
        register.write( x );
    }

    final Register register;
}

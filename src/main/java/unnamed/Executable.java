/*
 * A single action run through execute, taking no arguments and returning nothing.
 */
package unnamed;

public interface Executable
{
    void execute();
}

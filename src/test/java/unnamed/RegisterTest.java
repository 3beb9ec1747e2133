/*
 * Checks the two-phase register: a write stays pending until advance. NORMAL commits the pending
 * value, STALL keeps the committed one, and BUBBLE resets to the initial value. awaitRead returns
 * a value written this cycle.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class RegisterTest {
    @Test
    void advanceCommitsKeepsOrClearsThePendingValue() {
        RegisterBank bank = new RegisterBank("B");
        Register r = bank.addRegisterWithInitial("r", Integer.class, 7);
        r.write(1);
        assertEquals(7, r.read());
        assertEquals(1, ((Number) r.getValueAt(0, 1)).intValue());
        r.advance(RegisterUpdate.NORMAL);
        assertEquals(1, r.read());

        r.write(2);
        // After the stall, both read and the shown pending value stay 1, so the written 2 is
        // dropped.
        r.advance(RegisterUpdate.STALL);
        assertEquals(1, r.read());
        assertEquals(1, ((Number) r.getValueAt(0, 1)).intValue());

        r.write(3);
        r.advance(RegisterUpdate.BUBBLE);
        assertEquals(7, r.read());
        assertEquals(7, ((Number) r.getValueAt(0, 1)).intValue());
    }

    @Test
    void awaitReadSeesThisCycleWriteAndTimesOutWithout() throws Exception {
        Register r = new RegisterBank("B").addIntRegister("r");
        r.write(-5);
        assertEquals(-5, r.awaitRead());
        r.advance(RegisterUpdate.NORMAL);
        // No write has happened since the advance, so awaitRead has nothing to wait for and
        // throws.
        assertThrows(TimingException.class, r::awaitRead);
    }
}

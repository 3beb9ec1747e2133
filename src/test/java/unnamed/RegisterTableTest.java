/*
 * Checks that a RegisterTable over a byte memory reads its row from the address held in a
 * register, and that writing that register makes the table notify its observers which cells of the
 * row changed.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.Test;

class RegisterTableTest {
    @Test
    void rowFollowsTheAddressInItsRegister() throws Exception {
        ByteMemory memory = CpuTest.memoryOf("0a0b0c");
        Register address = new RegisterBank("Stage").addIntRegister("CurrentInstructionAddress");
        RegisterTable table = new RegisterTable(memory, Arrays.<RegisterBase>asList(address), Arrays.asList(0), Arrays.asList(1));
        List<ChangeEvent> events = new Vector<ChangeEvent>();
        table.addObserver((o, arg) -> events.add((ChangeEvent) arg));
        assertEquals((byte) 0x0a, table.getValueAt(0, 1));
        // Reading the register changes nothing, so no event is sent.
        address.readCommitted();
        assertTrue(events.isEmpty());
        // Writing 2 moves the row to the third byte, 0x0c, and the last event marks both columns
        // of row 0.
        address.setValueAt(2, 0, 1);
        assertEquals((byte) 0x0c, table.getValueAt(0, 1));
        assertEquals(Arrays.asList(new IndexChange(0, 0), new IndexChange(0, 1)), events.get(events.size() - 1).getChanges());
    }
}

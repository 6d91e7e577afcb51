/*
 * Tests ModbusSlave in a ModbusMultiSlave, served over a Loopback with TCP framing, against Model,
 * an in-memory ModbusModel. setUp builds fresh registers before each test. The model's address map
 * and BigValueFlags decide how Modbus addresses, coils and discrete inputs fall onto those
 * registers, and how a four-byte value is split into words. Each test sends raw requests and
 * checks the response bytes, the model values or the exception code.
 */
package uk.co.norrotec.modbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.TreeMap;

import org.junit.Before;
import org.junit.Test;

public class ModbusSlaveTest {

    /** A model of its own: address to {size, float, writable} and value. */
    static class Model extends ModbusModel {
        /**
         * regs holds {size, float flag, writable flag} with flags as 1 or 0, and vals holds each
         * value as a double, so long values also pass through double.
         */
        final TreeMap<Integer, int[]> regs = new TreeMap<Integer, int[]>();
        final TreeMap<Integer, Double> vals = new TreeMap<Integer, Double>();

        Model() {
            super(new BigValueFlags(), new AddressMap());
        }

        Model reg(int address, int size, boolean isFloat, boolean writable, double value) {
            regs.put(address, new int[] { size, isFloat ? 1 : 0, writable ? 1 : 0 });
            vals.put(address, value);
            return this;
        }

        /**
         * Any address not in regs raises exception 2. Each accessor calls get first, so an unknown
         * address fails the same way everywhere.
         */
        int[] get(int a) throws ModbusException {
            if (!regs.containsKey(a))
                throw new ModbusException(2);
            return regs.get(a);
        }

        public int[] getAddresses() {
            return regs.keySet().stream().mapToInt(Integer::intValue).toArray();
        }

        public int[] getValueSizes() {
            return regs.values().stream().mapToInt(r -> r[0]).toArray();
        }

        public boolean isFloat(int a) throws ModbusException {
            return get(a)[1] == 1;
        }

        public long getLongValue(int a) throws ModbusException {
            get(a);
            // The stored double is cast back to long, so whole values such as 0x10002 come back
            // unchanged.
            return (long) (double) vals.get(a);
        }

        public double getDoubleValue(int a) throws ModbusException {
            get(a);
            return vals.get(a);
        }

        public void setValue(int a, long v) {
            vals.put(a, (double) v);
        }

        public void setValue(int a, double v) {
            vals.put(a, v);
        }

        public boolean writable(int a) throws ModbusException {
            return get(a)[2] == 1;
        }
    }

    private Model model;
    private ModbusMultiSlave slaves;

    @Before
    public void setUp() {
        // Size 2 marks single-register values at 0, 1 and 20, and size 4 marks the float at 10 and
        // the integer 0x10002 at 12. Size 0 marks 100 and 101, the registers that stand for coils.
        // Register 1 and coil register 101 are read-only.
        model = new Model().reg(0, 2, false, true, 5).reg(1, 2, false, false, 7)
                .reg(10, 4, true, true, 1.5).reg(12, 4, false, true, 0x10002)
                .reg(20, 2, false, true, 0x0102).reg(100, 0, false, true, 1)
                .reg(101, 0, false, false, 0);
        // Coil addresses 0 and 1 map onto registers 100 and 101, and 16 discrete input bits map
        // onto register 20.
        model.getAddressMap().getCoilMap().setBase(100);
        model.getAddressMap().getCoilMap().setSize(2);
        model.getAddressMap().getDiscreteInputMap().setBase(20);
        model.getAddressMap().getDiscreteInputMap().setSize(16);
        slaves = new ModbusMultiSlave();
        slaves.add(new ModbusSlave(model, (short) 1));
    }

    private Loopback loop() throws Exception {
        return new Loopback(slaves, TcpPacketType::new);
    }

    private static byte[] bytes(int... b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++)
            r[i] = (byte) b[i];
        return r;
    }

    @Test
    public void servesEachFunctionCode() throws Exception {
        try (Loopback loop = loop()) {
            // Functions 3 and 4 both read register 0 as 5. Function 1 reads coils 0 and 1 (values
            // 1 and 0) as the bit byte 0x01.
            assertArrayEquals(bytes(4, 0, 5, 0, 7), loop.send(3, 0, 0, 0, 2));
            assertArrayEquals(bytes(2, 0, 5), loop.send(4, 0, 0, 0, 1));
            assertArrayEquals(bytes(1, 1), loop.send(1, 0, 0, 0, 2));
            // 0x0102 with byte swap: bits 0 and 9 of the discrete inputs
            assertArrayEquals(bytes(2, 1, 2), loop.send(2, 0, 0, 0, 16));
            // Function 6 writes 0x1234 to register 0, then function 16 writes 9 with quantity 1
            // and byte count 2.
            loop.send(6, 0, 0, 0x12, 0x34);
            assertEquals(0x1234, model.getLongValue(0));
            loop.send(16, 0, 0, 0, 1, 2, 0, 9);
            assertEquals(9, model.getLongValue(0));
            // Function 5 with 0x0000 turns coil 0 off, and function 15 sets one coil from the byte
            // 0x01.
            loop.send(5, 0, 0, 0, 0);
            assertEquals(0, model.getLongValue(100));
            loop.send(15, 0, 0, 0, 1, 1, 1);
            assertEquals(1, model.getLongValue(100));
        }
    }

    @Test
    public void servesBigValuesInEachWordOrderAndLayout() throws Exception {
        try (Loopback loop = loop()) {
            // 1.5 as an IEEE float is 0x3FC00000. By default quantity 1 at address 10 returns all
            // four bytes, high word first. The flags (true, false, false) swap the words. With
            // (false, false, true) the value needs quantity 2, and quantity 1 is refused with code
            // 3.
            assertArrayEquals(bytes(4, 0x3f, 0xc0, 0, 0), loop.send(3, 0, 10, 0, 1));
            model.setBigValueFlags(new BigValueFlags(true, false, false));
            assertArrayEquals(bytes(4, 0, 0, 0x3f, 0xc0), loop.send(3, 0, 10, 0, 1));
            model.setBigValueFlags(new BigValueFlags(false, false, true));
            assertArrayEquals(bytes(4, 0x3f, 0xc0, 0, 0), loop.send(3, 0, 10, 0, 2));
            assertEquals(3, loop.error(3, 0, 10, 0, 1));
            model.setBigValueFlags(new BigValueFlags(false, true, false));
            // With (false, true, false) the float and the integer at 12 read as separate words
            // from addresses 10 to 13. Address 13 is the low word 0x0002, so writing 5 there gives
            // 0x10005.
            assertArrayEquals(bytes(8, 0x3f, 0xc0, 0, 0, 0, 1, 0, 2), loop.send(3, 0, 10, 0, 4));
            assertArrayEquals(bytes(2, 0, 2), loop.send(3, 0, 13, 0, 1));
            loop.send(6, 0, 13, 0, 5);
            assertEquals(0x10005, model.getLongValue(12));
            // Writing 0x40200000 to both words at address 10 stores 2.5.
            loop.send(16, 0, 10, 0, 2, 4, 0x40, 0x20, 0, 0);
            assertEquals(2.5, model.getDoubleValue(10), 0);
        }
    }

    @Test
    public void mapsCoilsOntoBitsWithAndWithoutByteSwap() throws Exception {
        // Coils are rebased onto register 20 (0x0102), the same bits as the discrete inputs. With
        // byte swap, coils 0 to 7 come from the high byte 0x01 and coils 8 to 15 from the low byte
        // 0x02.
        model.getAddressMap().getCoilMap().setBase(20);
        model.getAddressMap().getCoilMap().setSize(16);
        try (Loopback loop = loop()) {
            assertArrayEquals(bytes(2, 1, 2), loop.send(1, 0, 0, 0, 16));
            // Coil 8 set on with 0xFF00 is bit 0 of the low byte, giving 0x0103. Without byte
            // swap, the same value reads as low byte 0x03 first, then 0x01.
            loop.send(5, 0, 8, 0xff, 0);
            assertEquals(0x0103, model.getLongValue(20));
            model.getAddressMap().setByteSwap(false);
            assertArrayEquals(bytes(2, 3, 1), loop.send(1, 0, 0, 0, 16));
        }
    }

    @Test
    public void answersWrongRequestsWithExceptions() throws Exception {
        try (Loopback loop = loop()) {
            // Function 7 is not served, so code 1. Coil 2 lies beyond the two mapped coils,
            // register 2 does not exist, register 1 is read-only and coil 1 maps to read-only
            // register 101, so each of these gets code 2.
            assertEquals(1, loop.error(7));
            assertEquals(2, loop.error(1, 0, 2, 0, 1));
            assertEquals(2, loop.error(3, 0, 2, 0, 1));
            assertEquals(2, loop.error(6, 0, 1, 0, 1));
            assertEquals(2, loop.error(5, 0, 1, 0xff, 0));
            // Quantity 0, a coil value other than 0xFF00 or 0x0000, and a byte count of 4 for
            // quantity 1 are each refused with code 3.
            assertEquals(3, loop.error(3, 0, 0, 0, 0));
            assertEquals(3, loop.error(5, 0, 0, 0x12, 0x34));
            assertEquals(3, loop.error(16, 0, 0, 0, 1, 4, 0, 1, 0, 2));
            // None of the refused writes changed register 0 from its starting value 5.
            assertEquals(5, model.getLongValue(0));
        }
    }
}

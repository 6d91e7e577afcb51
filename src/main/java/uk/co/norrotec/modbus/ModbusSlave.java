/*
 * Answers Modbus requests for one slave id by reading and writing a model. Each call builds a
 * fresh Request, which fetches the model's address map, big-value flags and register sizes once
 * and then dispatches on the function code. Register functions go through plan, which turns a run
 * of Modbus addresses into register words, and bit functions go through bit, which finds either a
 * whole coil register or one bit packed in a 16-bit register. Every failure is a ModbusException
 * carrying code 1, 2 or 3, and a success is a response with the request's slave id, function code
 * and transaction id.
 */
package uk.co.norrotec.modbus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A Modbus slave: answers function codes 1, 2, 3, 4, 5, 6, 15 and 16 from its model, through the
 * model's address map and big-value flags.
 */
public class ModbusSlave implements ModbusRequestHandler {
    private final ModbusModel model;
    /**
     * Volatile so that an id changed by setSlaveId on another thread is seen by later requests and
     * by the trace messages.
     */
    private volatile short slaveId;

    public ModbusSlave(ModbusModel model, short slaveId) {
        this.model = model;
        this.slaveId = slaveId;
    }

    public ModbusModel getModel() {
        return model;
    }

    public short getSlaveId() {
        return slaveId;
    }

    public void setSlaveId(short slaveId) {
        this.slaveId = slaveId;
    }

    /**
     * One request against a snapshot of the model's layout.
     */
    private class Request {
        final ModbusRequest request;
        /**
         * The map, flags and sizes are fetched once per request, so all steps of one request work
         * from the same objects.
         */
        final AddressMap map = model.getAddressMap();
        /**
         * With no flags on the model, a default BigValueFlags is used, so the code below never has
         * to check for null.
         */
        final BigValueFlags flags = model.getBigValueFlags() != null ? model.getBigValueFlags()
                : new BigValueFlags();
        /**
         * Keyed by model address; each value is the register's size, which ModbusModel.words turns
         * into a count of 16-bit words. Size 0 marks a coil or discrete-input register.
         */
        final TreeMap<Integer, Integer> registers = model.getRegisters();
        final MessageBuilder reply = new MessageBuilder();

        Request(ModbusRequest request) {
            this.request = request;
        }

        /** The model address of Modbus address a in a table. */
        int address(AddressMap.Table table, int a) throws ModbusException {
            // The sum is taken in long so that a large base cannot wrap to a negative int; sums
            // above Integer.MAX_VALUE are rejected.
            long m = (long) table.getBase() + a;
            if (a >= table.getSize() || m > Integer.MAX_VALUE)
                throw new ModbusException(2, null, "Address " + a + " outside the map");
            return (int) m;
        }

        int size(int m) throws ModbusException {
            Integer size = registers.get(m);
            if (size == null)
                throw new ModbusException(2, null, "No register at address " + m);
            return size;
        }

        void checkQuantity(int quantity, int max) throws ModbusException {
            // Used with the limits 125, 123, 2000 and 1968 by the functions below; a zero quantity
            // is always rejected.
            if (quantity < 1 || quantity > max)
                throw new ModbusException(3, null, "Quantity " + quantity);
        }

        void checkWritable(int m) throws ModbusException {
            if (!model.writable(m))
                throw new ModbusException(2, null, "Register at address " + m + " is read-only");
        }

        /** The bits of a register's value: IEEE-754 for floats. */
        long bits(int m) throws ModbusException {
            // Integer registers return their value directly; a 4-byte float is widened to its 32
            // raw bits with the sign not extended, so that shifting by 16 gives the high word.
            if (!model.isFloat(m))
                return model.getLongValue(m);
            if (size(m) == 4)
                return Float.floatToIntBits((float) model.getDoubleValue(m)) & 0xffffffffL;
            return Double.doubleToLongBits(model.getDoubleValue(m));
        }

        void setBits(int m, long bits) throws ModbusException {
            if (!model.isFloat(m))
                model.setValue(m, bits);
            else if (size(m) == 4)
                model.setValue(m, Float.intBitsToFloat((int) bits));
            else
                model.setValue(m, Double.longBitsToDouble(bits));
        }

        /** The shift of word i of an n-word value. */
        int shift(int i, int n) {
            // Big-endian by default, so word 0 holds the most significant bits: for n = 2, word 0
            // shifts by 16 and word 1 by 0. Little-endian reverses this order.
            return 16 * (flags.getLittleEndian() ? i : n - 1 - i);
        }

        /**
         * The register word at model address m: with word registers, the start of the register
         * that covers m and the word's index in it; else the register at m.
         */
        int[] word(int m) throws ModbusException {
            // floorEntry finds the nearest register that starts at or below m. For example, with a
            // 2-word register at 10, m = 11 gives {10, 1}, and m = 12 fails unless another
            // register starts there.
            Map.Entry<Integer, Integer> e = registers.floorEntry(m);
            if (e == null || m - e.getKey() >= ModbusModel.words(e.getValue()))
                throw new ModbusException(2, null, "No register at address " + m);
            return new int[] { e.getKey(), m - e.getKey() };
        }

        /**
         * The registers a read or write of holding or input registers reaches: for each, the
         * model address, the first word and the number of words.
         */
        List<int[]> plan(AddressMap.Table table, int start, int quantity) throws ModbusException {
            List<int[]> plan = new ArrayList<int[]>();
            int words = 0;
            int values = 0;
            // Either flag makes the quantity a count of 16-bit words; otherwise it is a count of
            // values, each as wide as its register.
            boolean countWords = flags.getWordCount() || flags.getWordRegs();
            // In word-register mode, each Modbus address is one word of whichever register covers
            // it; otherwise each address is a whole register, and every word of it is taken.
            for (int a = start; countWords ? words < quantity : values < quantity; a++) {
                int m = address(table, a);
                if (flags.getWordRegs()) {
                    int[] w = word(m);
                    plan.add(new int[] { w[0], w[1], 1 });
                    words++;
                } else {
                    int n = ModbusModel.words(size(m));
                    plan.add(new int[] { m, 0, n });
                    words += n;
                }
                values++;
            }
            // A word count must land exactly on the end of a value. With 2-word values, quantity 3
            // stops at 4 words and fails. Counting values instead, 40 four-word values make 160
            // words and also fail.
            if (words > 125 || (countWords && words != quantity))
                throw new ModbusException(3, null, "Quantity " + quantity
                        + " does not end on a value");
            return plan;
        }

        void readRegisters(AddressMap.Table table, String name) throws ModbusException {
            int start = request.getInt(0);
            int quantity = request.getInt(2);
            // This check limits only the requested quantity; plan then limits the words the
            // quantity expands to.
            checkQuantity(quantity, 125);
            MessageBuilder words = new MessageBuilder();
            for (int[] p : plan(table, start, quantity)) {
                long bits = bits(p[0]);
                int n = ModbusModel.words(size(p[0]));
                // Only the words the plan names are emitted, each cut from the value's bits by its
                // shift; for a partial entry this is the single word index p[1].
                for (int i = p[1]; i < p[1] + p[2]; i++)
                    words.addInt((int) (bits >>> shift(i, n)) & 0xffff);
                logRead(name, p[0]);
            }
            byte[] data = words.getData();
            // The reply body is a byte count followed by the words, which MessageBuilder.addInt
            // writes as two bytes each.
            reply.addByte(data.length);
            reply.addData(data, 0, data.length);
        }

        void writeRegisters(int start, int quantity, int offset, int byteCount)
                throws ModbusException {
            AddressMap.Table table = map.getHoldingRegisterMap();
            List<int[]> plan = plan(table, start, quantity);
            int words = 0;
            // Every target is checked for being writable before anything is written, so a
            // read-only register rejects the whole request and leaves the model unchanged.
            for (int[] p : plan) {
                checkWritable(p[0]);
                words += p[2];
            }
            // For function 6 this expects exactly one word. A single write to a 2-word value
            // counts 2 words, 4 bytes against 2, and fails with code 3.
            if (2 * words != byteCount)
                throw new ModbusException(3, null, "Byte count " + byteCount);
            for (int[] p : plan) {
                int n = ModbusModel.words(size(p[0]));
                // A whole value is built from zero. When only some of its words are written, the
                // current bits are read first, so the other words keep their values.
                long bits = p[2] == n ? 0 : bits(p[0]);
                for (int i = p[1]; i < p[1] + p[2]; i++) {
                    // Each incoming word replaces only its own 16 bits, placed by the same shift
                    // that reads use, so a write followed by a read returns the same words.
                    long mask = 0xffffL << shift(i, n);
                    bits = (bits & ~mask) | ((long) request.getInt(offset) << shift(i, n));
                    offset += 2;
                }
                setBits(p[0], bits);
                logWrite("holding register", p[0]);
            }
        }

        /**
         * The bit at Modbus address a of a bit table: a disc/coil register at base + a, else bit
         * a % 16 of the 16-bit register at base + a / 16. Returns the register and the bit.
         */
        int[] bit(AddressMap.Table table, int a) throws ModbusException {
            int m = address(table, a);
            Integer size = registers.get(m);
            // A size-0 register is a whole coil or discrete input, and its value is read from and
            // written to bit 0.
            if (size != null && size == 0)
                return new int[] { m, 0 };
            // Packed bits fill one 16-bit register per 16 addresses: a = 19 gives register base +
            // 1 and bit 3, or bit 11 when bytes are swapped. The earlier address call still
            // requires a to be inside the table.
            long r = (long) table.getBase() + a / 16;
            size = registers.get((int) r);
            if (r > Integer.MAX_VALUE || size == null || size != 2)
                throw new ModbusException(2, null, "No bit at address " + a);
            int b = a % 16;
            return new int[] { (int) r, map.getByteSwap() ? (b + 8) % 16 : b };
        }

        void readBits(AddressMap.Table table, String name) throws ModbusException {
            int start = request.getInt(0);
            int quantity = request.getInt(2);
            checkQuantity(quantity, 2000);
            // The bits are packed least significant first, eight to a byte: quantity 10 needs 2
            // bytes, and bit 9 sets 0x02 in byte 1.
            byte[] bytes = new byte[(quantity + 7) / 8];
            for (int i = 0; i < quantity; i++) {
                int[] b = bit(table, start + i);
                if ((model.getLongValue(b[0]) >> b[1] & 1) != 0)
                    bytes[i / 8] |= 1 << (i % 8);
                logRead(name, b[0]);
            }
            reply.addByte(bytes.length);
            reply.addData(bytes, 0, bytes.length);
        }

        void writeBits(int start, boolean[] values) throws ModbusException {
            AddressMap.Table table = map.getCoilMap();
            List<int[]> bits = new ArrayList<int[]>();
            // The first pass resolves and checks every bit, so an address or writability error
            // leaves all coils unchanged.
            for (int i = 0; i < values.length; i++) {
                int[] b = bit(table, start + i);
                checkWritable(b[0]);
                bits.add(b);
            }
            for (int i = 0; i < values.length; i++) {
                int[] b = bits.get(i);
                // The register is read again for each bit, so several bits packed in one register
                // keep each other's earlier writes.
                long v = model.getLongValue(b[0]);
                v = values[i] ? v | 1L << b[1] : v & ~(1L << b[1]);
                model.setValue(b[0], v);
                logWrite("coil", b[0]);
            }
        }

        void logRead(String name, int m) throws ModbusException {
            Tracer tracer = model.getTracer();
            // value(m) is evaluated only when tracing is on, so requests are not slowed down by
            // formatting values that would not be logged.
            if (tracer != null && tracer.isLogReadEnabled())
                tracer.logRead("Slave " + slaveId + " read " + name + " " + m + " = " + value(m));
        }

        void logWrite(String name, int m) throws ModbusException {
            Tracer tracer = model.getTracer();
            if (tracer != null && tracer.isLogWriteEnabled())
                tracer.logWrite("Slave " + slaveId + " wrote " + name + " " + m + " = " + value(m));
        }

        String value(int m) throws ModbusException {
            return model.isFloat(m) ? String.valueOf(model.getDoubleValue(m))
                    : String.valueOf(model.getLongValue(m));
        }

        ModbusResponse handle() throws ModbusException {
            switch (request.getFunctionCode()) {
            case 1:
                readBits(map.getCoilMap(), "coil");
                break;
            case 2:
                readBits(map.getDiscreteInputMap(), "discrete input");
                break;
            case 3:
                readRegisters(map.getHoldingRegisterMap(), "holding register");
                break;
            case 4:
                readRegisters(map.getInputRegisterMap(), "input register");
                break;
            case 5: {
                int value = request.getInt(2);
                // 0xFF00 switches the coil on and 0 switches it off; any other value is code 3.
                if (value != 0xff00 && value != 0)
                    throw new ModbusException(3, null, "Coil value " + value);
                writeBits(request.getInt(0), new boolean[] { value != 0 });
                // Functions 5, 6, 15 and 16 reply with the first 4 bytes of the request, the start
                // address and the value or quantity.
                reply.addData(request.getData(), 0, 4);
                break;
            }
            case 6:
                writeRegisters(request.getInt(0), 1, 2, 2);
                reply.addData(request.getData(), 0, 4);
                break;
            case 15: {
                int quantity = request.getInt(2);
                checkQuantity(quantity, 1968);
                // The byte count must match the quantity, (10 + 7) / 8 = 2 for 10 coils, and the
                // data must be exactly the 5 header bytes plus that many bytes.
                if (request.getByte(4) != (quantity + 7) / 8
                        || request.getData().length != 5 + request.getByte(4))
                    throw new ModbusException(3, null, "Byte count " + request.getByte(4));
                boolean[] values = new boolean[quantity];
                // Coil values are unpacked least significant bit first, starting from byte 5.
                for (int i = 0; i < quantity; i++)
                    values[i] = (request.getByte(5 + i / 8) >> (i % 8) & 1) != 0;
                writeBits(request.getInt(0), values);
                reply.addData(request.getData(), 0, 4);
                break;
            }
            case 16: {
                int quantity = request.getInt(2);
                checkQuantity(quantity, 123);
                // Only the length is checked here; writeRegisters compares the byte count with the
                // words the quantity expands to.
                if (request.getData().length != 5 + request.getByte(4))
                    throw new ModbusException(3, null, "Byte count " + request.getByte(4));
                // The register words start after the address, quantity and byte count, at offset
                // 5.
                writeRegisters(request.getInt(0), quantity, 5, request.getByte(4));
                reply.addData(request.getData(), 0, 4);
                break;
            }
            default:
                throw new ModbusException(1, null, "Function " + request.getFunctionCode());
            }
            return new ModbusResponse(request.getSlaveId(), request.getFunctionCode(),
                    request.getTransId(), reply.getData());
        }
    }

    /**
     * Answers a request from the model.
     *
     * @throws ModbusException 1 for an unknown function, 2 for an address outside the map, with
     *             no register or not writable, 3 for a wrong quantity, byte count or value
     */
    @Override
    public ModbusResponse handleRequest(ModbusRequest request) throws ModbusException {
        // A new Request per call means that calls share only the model and the slave id.
        return new Request(request).handle();
    }
}

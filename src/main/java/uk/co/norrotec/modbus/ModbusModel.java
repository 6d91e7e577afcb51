package uk.co.norrotec.modbus;

import java.util.Map;
import java.util.TreeMap;

import uk.co.norrotec.util.ValueException;

/**
 * The registers a ModbusSlave serves. A register has a model address and a size in bytes (0 for
 * a single bit, 2, 4 or 8); the address map and the big-value flags say how Modbus requests reach
 * them.
 */
public abstract class ModbusModel {
    private volatile BigValueFlags bigValueFlags;
    private volatile AddressMap addressMap;
    private volatile Tracer tracer;

    /**
     * @param bigValueFlags the flags, or null for none yet
     * @param addressMap the map, or null for none yet
     */
    protected ModbusModel(BigValueFlags bigValueFlags, AddressMap addressMap) {
        this.bigValueFlags = bigValueFlags;
        this.addressMap = addressMap;
    }

    public void setTracer(Tracer tracer) {
        this.tracer = tracer;
    }

    public Tracer getTracer() {
        return tracer;
    }

    public AddressMap getAddressMap() {
        return addressMap;
    }

    public void setAddressMap(AddressMap addressMap) {
        this.addressMap = addressMap;
    }

    public BigValueFlags getBigValueFlags() {
        return bigValueFlags;
    }

    public void setBigValueFlags(BigValueFlags bigValueFlags) {
        this.bigValueFlags = bigValueFlags;
    }

    /** @return the addresses of all registers */
    public abstract int[] getAddresses();

    /** @return the sizes in bytes of all registers, in the order of getAddresses() */
    public abstract int[] getValueSizes();

    public abstract boolean isFloat(int address) throws ModbusException;

    public abstract long getLongValue(int address) throws ModbusException;

    public abstract double getDoubleValue(int address) throws ModbusException;

    public abstract void setValue(int address, long value) throws ModbusException;

    public abstract void setValue(int address, double value) throws ModbusException;

    public abstract boolean writable(int address) throws ModbusException;

    /**
     * @return the number of 16-bit words a value of this size fills: a bit fills one
     */
    static int words(int size) {
        return Math.max(1, size / 2);
    }

    /**
     * @return the registers, address to size in bytes, in address order
     */
    TreeMap<Integer, Integer> getRegisters() {
        int[] addresses = getAddresses();
        int[] sizes = getValueSizes();
        TreeMap<Integer, Integer> registers = new TreeMap<Integer, Integer>();
        for (int i = 0; i < addresses.length; i++)
            registers.put(addresses[i], sizes[i]);
        return registers;
    }

    /**
     * Checks the model's registers against its address map and flags.
     */
    public void checkModel() throws ValueException {
        if (addressMap != null)
            checkAddressMap(addressMap);
        if (bigValueFlags != null)
            checkBigValueFlags(bigValueFlags);
    }

    /**
     * Checks that no table of an address map goes past the largest model address.
     */
    public void checkAddressMap(AddressMap map) throws ValueException {
        checkTable("Coil", map.getCoilMap());
        checkTable("Discrete input", map.getDiscreteInputMap());
        checkTable("Input register", map.getInputRegisterMap());
        checkTable("Holding register", map.getHoldingRegisterMap());
    }

    private static void checkTable(String name, AddressMap.Table table) throws ValueException {
        if ((long) table.getBase() + table.getSize() - 1 > Integer.MAX_VALUE)
            throw new ValueException(name + " map (base " + table.getBase() + ", size "
                    + table.getSize() + ") goes past the largest address " + Integer.MAX_VALUE);
    }

    /**
     * Checks that with word registers on, no 32- or 64-bit value overlaps the next register.
     */
    public void checkBigValueFlags(BigValueFlags flags) throws ValueException {
        if (!flags.getWordRegs())
            return;
        TreeMap<Integer, Integer> registers = getRegisters();
        for (Map.Entry<Integer, Integer> e : registers.entrySet())
            checkWords(e.getKey(), e.getValue(), registers);
    }

    /**
     * Checks that a value of the given size fits at an address, given the current flags.
     *
     * @param address the model address
     * @param size the size in bytes
     */
    public void checkRegisterSize(int address, int size) throws ValueException {
        if (bigValueFlags != null && bigValueFlags.getWordRegs())
            checkWords(address, size, getRegisters());
    }

    private static void checkWords(int address, int size, TreeMap<Integer, Integer> registers)
            throws ValueException {
        long last = (long) address + words(size) - 1;
        if (last > Integer.MAX_VALUE)
            throw new ValueException("Register at address " + address
                    + " goes past the largest address " + Integer.MAX_VALUE);
        Integer other = registers.higherKey(address);
        if (other != null && other <= last)
            throw new ValueException("Register at address " + address + " (" + size * 8
                    + "-bit) overlaps the register at address " + other);
    }
}

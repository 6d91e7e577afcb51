package uk.co.norrotec.modbus;

/**
 * Where the four Modbus tables lie in a model: Modbus address a of a table is model address
 * base + a, valid while a is less than the table's size.
 */
public class AddressMap {

    /**
     * One table's base and size.
     */
    public static class Table {
        private volatile int base;
        private volatile int size;

        Table(int base, int size) {
            this.base = base;
            this.size = size;
        }

        public int getBase() {
            return base;
        }

        public void setBase(int base) {
            this.base = base;
        }

        public int getSize() {
            return size;
        }

        public void setSize(int size) {
            this.size = size;
        }
    }

    private final Table coilMap = new Table(0, 0);
    private final Table discreteInputMap = new Table(0, 0);
    private final Table inputRegisterMap = new Table(0, 65536);
    private final Table holdingRegisterMap = new Table(0, 65536);
    private volatile boolean byteSwap = true;

    public Table getCoilMap() {
        return coilMap;
    }

    public Table getDiscreteInputMap() {
        return discreteInputMap;
    }

    public Table getInputRegisterMap() {
        return inputRegisterMap;
    }

    public Table getHoldingRegisterMap() {
        return holdingRegisterMap;
    }

    /**
     * @param byteSwap true to put coil bits 0-7 in the high byte of a 16-bit register
     */
    public void setByteSwap(boolean byteSwap) {
        this.byteSwap = byteSwap;
    }

    public boolean getByteSwap() {
        return byteSwap;
    }
}

/*
 * Adapts the application's register store to a Modbus library model for one slave. Each
 * per-address call looks up the register by address and slave id, then reads or writes its value.
 * A missing register becomes Modbus exception code 2. Writes also refresh the slave's register
 * table on screen and mark the data as changed. Both constructors install the shared tracer, so
 * every instance logs through the same one.
 */
package mivoTix;

import data.Data;
import data.Register;

import error.EntryFieldException;

import gui.CommonResources;
import gui.FrontEnd;

import uk.co.norrotec.modbus.AddressMap;
import uk.co.norrotec.modbus.BigValueFlags;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusModel;

public class AModbusModel extends ModbusModel {
    /**
     * Defaults to 0 when the two-argument constructor is used, so lookups then address slave 0.
     */
    short slaveid;

    public AModbusModel(BigValueFlags bigValueFlags, AddressMap amap, short slaveid) {
        super(bigValueFlags, amap);
        this.slaveid = slaveid;
        setTracer(CommonResources.getTracer());
    }

    public AModbusModel(BigValueFlags bigValueFlags, AddressMap amap) {
        super(bigValueFlags, amap);
        setTracer(CommonResources.getTracer());
    }

    public int[] getValueSizes() {
        int[] valueSizes = Data.getValueSizesForSlave(slaveid);
        return valueSizes;
    }

    public short getSlaveId() {
        return slaveid;
    }

    // Modbus exception code 2: illegal data address
    public boolean isFloat(int id) throws ModbusException {
        try {
            Register reg = Data.getRegByAddrAndSlave(id, slaveid);
            // Only the float32 and float64 type names count as floating; every other type,
            // including disc/coil, reports false.
            if (reg.getType().equals("float32")
                    || reg.getType().equals("float64")) {
                return true;
            } else {
                return false;
            }
        } catch (EntryFieldException e) {
            throw new ModbusException(2);
        }
    }

    public void setValue(int addr, long val)
            throws ModbusException {
        try {
            Register reg = Data.getRegByAddrAndSlave(addr, slaveid);
            // Signed types are narrowed as Register.recalcVal does, so 0xFFFF stores -1 in int16.
            if (reg.getType().equals("int16")) val = (short) val;
            else if (reg.getType().equals("int32")) val = (int) val;
            reg.setVal(val);
            // The table entry for this address is refreshed twice, once with argument 2 and once
            // with 7, before the change flag is set.
            FrontEnd.getAModel(slaveid).updateRegisterTableEntry(addr, 2, slaveid);
            FrontEnd.getAModel(slaveid).updateRegisterTableEntry(addr, 7, slaveid);
            Data.setDataChanged(true);
        } catch (EntryFieldException e) {
            throw new ModbusException(2);
        }
    }

    public void setValue(int addr, double val)
            throws ModbusException {
        try {
            Register reg = Data.getRegByAddrAndSlave(addr, slaveid);
            // Doubles are stored as given, with no narrowing by register type.
            reg.setVal(val);
            FrontEnd.getAModel(slaveid).updateRegisterTableEntry(addr, 2, slaveid);
            FrontEnd.getAModel(slaveid).updateRegisterTableEntry(addr, 7, slaveid);
            Data.setDataChanged(true);
        } catch (EntryFieldException e) {
            throw new ModbusException(2);
        }
    }

    public long getLongValue(int addr)
            throws ModbusException {
        try {
            Register reg = Data.getRegByAddrAndSlave(addr, slaveid);
            // If the stored value has a fractional part, the cast to long drops it toward zero, so
            // 3.7 reads as 3 and -3.7 as -3.
            return (long) reg.getVal();
        } catch (EntryFieldException e) {
            throw new ModbusException(2);
        }
    }

    public double getDoubleValue(int addr)
            throws ModbusException {
        try {
            Register reg = Data.getRegByAddrAndSlave(addr, slaveid);
            return reg.getVal();
        } catch (EntryFieldException e) {
            throw new ModbusException(2);
        }
    }

    public int getValueSize(int addr)
            throws ModbusException {
        try {
            Register reg = Data.getRegByAddrAndSlave(addr, slaveid);
            String type = reg.getType();
            // Returns the type's width in bytes, and 0 for disc/coil; for example, uint32 gives 4
            // and float64 gives 8.
            if (type.equals("disc/coil")) {
                return 0;
            } else if (type.equals("uint16")) {
                return 2;
            } else if (type.equals("uint32")) {
                return 4;
            } else if (type.equals("int16")) {
                return 2;
            } else if (type.equals("int32")) {
                return 4;
            } else if (type.equals("float32")) {
                return 4;
            } else if (type.equals("float64")) {
                return 8;
            } else {
                // An unknown type name escapes as an unchecked IllegalArgumentException, not as a
                // Modbus exception, because the catch only covers lookup failures.
                throw new IllegalArgumentException("Unknown type: " + type);
            }
        } catch (EntryFieldException e) {
            throw new ModbusException(2);
        }
    }

    public int[] getAddresses() {
        // Unlike the per-address methods, this method and getValueSizes pass the slave id straight
        // to the store and catch nothing.
        int[] addresses = Data.getAddressesForSlave(slaveid);
        return addresses;
    }

    public boolean writable(int addr) throws ModbusException {
        try {
            Register reg = Data.getRegByAddrAndSlave(addr, slaveid);
            // A read-only register found here gives false; only a missing register raises
            // exception code 2.
            return reg.isWriteable();
        } catch (EntryFieldException e) {
            throw new ModbusException(2);
        }
    }
}

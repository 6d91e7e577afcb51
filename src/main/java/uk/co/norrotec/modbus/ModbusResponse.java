package uk.co.norrotec.modbus;

/**
 * A response from a slave to a master.
 */
public class ModbusResponse extends ModbusMessage {
    public ModbusResponse(int slaveId, int functionCode, int transId, byte[] data) {
        super(slaveId, functionCode, transId, data);
    }
}

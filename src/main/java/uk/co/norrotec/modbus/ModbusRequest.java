package uk.co.norrotec.modbus;

/**
 * A request from a master to a slave.
 */
public class ModbusRequest extends ModbusMessage {
    public ModbusRequest(int slaveId, int functionCode, int transId, byte[] data) {
        super(slaveId, functionCode, transId, data);
    }

    /**
     * @return false for a broadcast (slave 0), which gets no reply
     */
    public boolean getReplyExpected() {
        return getSlaveId() != 0;
    }

    /**
     * @return the empty response that stands for a request that gets no reply
     */
    public ModbusResponse broadcastResponse() {
        return new ModbusResponse(getSlaveId(), getFunctionCode(), getTransId(), new byte[0]);
    }

    /**
     * @return the exception response to this request for a Modbus exception
     */
    public ModbusErrorResponse errorResponse(ModbusException e) {
        return new ModbusErrorResponse(getSlaveId(), getFunctionCode() | 0x80, getTransId(),
                e.getErrorCode());
    }
}

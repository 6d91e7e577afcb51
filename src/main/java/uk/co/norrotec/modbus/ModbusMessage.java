package uk.co.norrotec.modbus;

import uk.co.norrotec.util.Bytes;

/**
 * A Modbus message: slave id, function code, transaction id (-1 where the framing has none) and
 * the data that follows the function code.
 */
public class ModbusMessage {

    private final int slaveId;
    private final int functionCode;
    private final int transId;
    private final byte[] data;

    public ModbusMessage(int slaveId, int functionCode, int transId, byte[] data) {
        this.slaveId = slaveId;
        this.functionCode = functionCode;
        this.transId = transId;
        this.data = data;
    }

    public int getSlaveId() {
        return slaveId;
    }

    public int getFunctionCode() {
        return functionCode;
    }

    public int getTransId() {
        return transId;
    }

    public byte[] getData() {
        return data;
    }

    /**
     * Gets the unsigned byte at an offset in the data.
     *
     * @throws ModbusException exception 3 if the data is too short
     */
    public int getByte(int offset) throws ModbusException {
        if (offset < 0 || offset >= data.length)
            throw new ModbusException(3, null, "Message too short");
        return data[offset] & 0xff;
    }

    /**
     * Gets the 16-bit big-endian value at an offset in the data.
     *
     * @throws ModbusException exception 3 if the data is too short
     */
    public int getInt(int offset) throws ModbusException {
        return getByte(offset) << 8 | getByte(offset + 1);
    }

    @Override
    public String toString() {
        return "Slave " + slaveId + ", function " + functionCode
                + (transId >= 0 ? ", transaction " + transId : "")
                + (data.length > 0 ? ": " + Bytes.toHexString(data, 0, data.length) : "");
    }

    public void traceSend(Tracer tracer) {
        if (tracer != null)
            tracer.trace(">", "", " " + this);
    }

    public void traceReceive(Tracer tracer) {
        if (tracer != null)
            tracer.trace("<", "", " " + this);
    }

    public static void traceDiscard(Tracer tracer, String helpId, String reason, byte[] bytes,
            int pos, int length) {
        traceDiscard(tracer, helpId, reason + ": " + Bytes.toHexString(bytes, pos, length));
    }

    public static void traceDiscard(Tracer tracer, String helpId, String reason) {
        if (tracer != null)
            tracer.trace("!", "", " Discarded (" + helpId + "): " + reason);
    }

    public static void traceExplanation(Tracer tracer, String helpId, String explanation) {
        if (tracer != null)
            tracer.trace(" ", "", " " + explanation + " (" + helpId + ")");
    }

    public static void traceError(Tracer tracer, String helpId, String reason) {
        if (tracer != null)
            tracer.trace("!", "", " Error (" + helpId + "): " + reason);
    }
}

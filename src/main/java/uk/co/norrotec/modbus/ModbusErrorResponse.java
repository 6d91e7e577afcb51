package uk.co.norrotec.modbus;

/**
 * An exception response: the function code with bit 0x80 set, and one data byte, the exception
 * code.
 */
public class ModbusErrorResponse extends ModbusResponse {
    public ModbusErrorResponse(int slaveId, int functionCode, int transId, int errorCode) {
        super(slaveId, functionCode, transId, new byte[] { (byte) errorCode });
    }

    public int getErrorCode() {
        return getData()[0] & 0xff;
    }

    /** Traces what the exception code means. */
    public void traceExplanation(Tracer tracer) {
        traceExplanation(tracer, Modbus.getHelpId(getErrorCode()),
                "Exception " + getErrorCode() + ": " + Modbus.getErrorMessage(getErrorCode()));
    }
}

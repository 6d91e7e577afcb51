package uk.co.norrotec.modbus;

import java.io.IOException;
import java.io.InterruptedIOException;

import uk.co.norrotec.io.Connection;
import uk.co.norrotec.io.RecoverableIOException;
import uk.co.norrotec.util.Reporter;

/**
 * Modbus RTU framing. A frame is the slave id, the function code, the data and the CRC-16 (low
 * byte first). A frame ends at the length its function code predicts, or at a silent gap.
 */
public class RtuPacketType implements PacketType {

    /** The largest RTU frame: slave id, 253-byte PDU and CRC. */
    private static final int MAX_FRAME = 256;

    private volatile int preTimeout = 1000;
    private volatile int eomTimeout = 100;

    @Override
    public void setMaxPdu(int maxPdu) {
        // PacketType declares it for TCP and ASCII; an RTU frame holds at most 253 PDU bytes.
    }

    @Override
    public void setAllowLongMessages(boolean allowLong) {
    }

    /**
     * The CRC-16 of Modbus RTU: polynomial 0xA001 (reflected), starting from 0xFFFF.
     */
    static int crc(byte[] data, int length) {
        int crc = 0xffff;
        for (int i = 0; i < length; i++) {
            crc ^= data[i] & 0xff;
            for (int k = 0; k < 8; k++)
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xa001 : crc >>> 1;
        }
        return crc;
    }

    @Override
    public void send(Connection connection, Tracer tracer, ModbusMessage message)
            throws IOException, InterruptedException {
        byte[] body = message.getData();
        byte[] data = new byte[body.length + 4];
        data[0] = (byte) message.getSlaveId();
        data[1] = (byte) message.getFunctionCode();
        System.arraycopy(body, 0, data, 2, body.length);
        int crc = crc(data, body.length + 2);
        data[body.length + 2] = (byte) crc;
        data[body.length + 3] = (byte) (crc >> 8);
        if (tracer != null) {
            tracer.traceRaw(">", data, 0, data.length);
            message.traceSend(tracer);
        }
        connection.write(data, 0, data.length);
    }

    /**
     * The length of the frame that starts with the bytes read so far: 0 while more bytes must come
     * to tell, -1 where the function code does not tell.
     */
    private static int frameLength(byte[] data, int count, boolean request) {
        if (count < 2)
            return 0;
        int fc = data[1] & 0xff;
        if (request) {
            switch (fc) {
            case 1: case 2: case 3: case 4: case 5: case 6: case 8:
                return 8;
            case 7: case 11: case 12: case 17:
                return 4;
            case 15: case 16:
                return count < 7 ? 0 : 9 + (data[6] & 0xff);
            case 20: case 21:
                return count < 3 ? 0 : 5 + (data[2] & 0xff);
            case 22:
                return 10;
            case 23:
                return count < 11 ? 0 : 13 + (data[10] & 0xff);
            case 24:
                return 6;
            default:
                return -1;
            }
        }
        if ((fc & 0x80) != 0)
            return 5;
        switch (fc) {
        case 1: case 2: case 3: case 4: case 12: case 17: case 20: case 21: case 23:
            return count < 3 ? 0 : 5 + (data[2] & 0xff);
        case 5: case 6: case 8: case 11: case 15: case 16:
            return 8;
        case 7:
            return 5;
        case 22:
            return 10;
        default:
            return -1;
        }
    }

    private static RecoverableIOException discard(Tracer tracer, Reporter reporter, String id,
            String reason, byte[] data, int count) {
        if (tracer != null)
            tracer.traceRaw("<", data, 0, count);
        ModbusMessage.traceDiscard(tracer, id, reason, data, 0, count);
        if (reporter != null)
            reporter.warning(id, "Invalid data received: " + reason);
        return new RecoverableIOException(id, reason);
    }

    @Override
    public ModbusMessage receive(Connection connection, Tracer tracer, boolean request,
            Reporter reporter) throws InterruptedIOException, IOException, InterruptedException {
        byte[] data = new byte[MAX_FRAME + 1];
        int count = 0;
        int length = 0;
        while (count < data.length && (length <= 0 || count < length)) {
            // The first byte waits up to preTimeout for a frame to begin; a gap of eomTimeout
            // after that ends the frame.
            int want = length > 0 ? length - count : 1;
            try {
                count += connection.read(data, count, want, count == 0 ? preTimeout : eomTimeout,
                        count == 0);
            } catch (InterruptedIOException x) {
                if (count == 0)
                    throw x;
                break;
            }
            length = frameLength(data, count, request);
        }
        if (count > MAX_FRAME)
            throw discard(tracer, reporter, "S201", "Message too long (> " + MAX_FRAME + " bytes)",
                    data, count);
        if (count < 4 || count < length)
            throw discard(tracer, reporter, "S202", "Message too short (" + count + " bytes)",
                    data, count);
        int crc = crc(data, count - 2);
        int received = (data[count - 2] & 0xff) | (data[count - 1] & 0xff) << 8;
        if (crc != received)
            throw discard(tracer, reporter, "S203",
                    String.format("Invalid CRC %04x (should be %04x)", received, crc), data, count);
        if (tracer != null)
            tracer.traceRaw("<", data, 0, count);
        int slaveId = data[0] & 0xff;
        int functionCode = data[1] & 0xff;
        byte[] body = new byte[count - 4];
        System.arraycopy(data, 2, body, 0, body.length);
        if (request)
            return new ModbusRequest(slaveId, functionCode, -1, body);
        if ((functionCode & 0x80) != 0 && body.length > 0)
            return new ModbusErrorResponse(slaveId, functionCode, -1, body[0] & 0xff);
        return new ModbusResponse(slaveId, functionCode, -1, body);
    }

    @Override
    public boolean hasTransactionIds() {
        return false;
    }

    @Override
    public void setTimeout(int timeout) {
        preTimeout = timeout;
    }

    @Override
    public void setEomTimeout(int timeout) {
        eomTimeout = timeout;
    }

    @Override
    public int setDelimiter(int delim) {
        // RTU frames have no delimiter; the value is returned unchanged.
        return delim;
    }
}

/*
 * Frames Modbus messages in ASCII form on a Connection. send hex-encodes the slave id, function
 * code and data between a ':' and a CR plus delimiter, with an LRC byte before the CR. receive
 * reads one byte at a time through a small state machine that resynchronises on each ':'. It then
 * checks length, hex characters, LRC and PDU size, and reports each rejection to the tracer and
 * reporter under a help id before throwing RecoverableIOException. Callers set timeouts and the
 * delimiter between transfers, and after setDelimiter a frame ended by either the new or the
 * previous delimiter is still accepted.
 */
package uk.co.norrotec.modbus;

import java.io.IOException;
import java.io.InterruptedIOException;

import uk.co.norrotec.io.Connection;
import uk.co.norrotec.io.RecoverableIOException;
import uk.co.norrotec.util.Reporter;

public class AsciiPacketType implements PacketType {

    /**
     * Receive states: start discards bytes until a ':', inBody collects characters until a CR,
     * crRead expects the delimiter, and done ends the read loop.
     */
    private enum State {
        start, inBody, crRead, done
    };

    private int delimiter = 0x0a;
    /**
     * Previous delimiter, still accepted by receive after setDelimiter, so a frame ended by either
     * value is taken.
     */
    private int oldDelimiter = 0x0a;
    /**
     * preTimeout bounds the wait for the first byte of a frame and eomTimeout each later byte;
     * both are volatile, so a setter called on another thread is seen by the next read.
     */
    private volatile int preTimeout = 1000;
    private volatile int eomTimeout = 100;
    /**
     * Largest accepted PDU (function code plus data) in bytes; receive rejects bigger frames with
     * S308.
     */
    private int maxPdu = 65534;

    @Override
    public void setMaxPdu(int maxPdu) {
        assert (maxPdu >= 20 && maxPdu <= 65534) : maxPdu;
        this.maxPdu = maxPdu;
    }

    @Override
    public void setAllowLongMessages(boolean allowLong) {
    }

    @Override
    public void send(Connection connection, Tracer tracer, ModbusMessage message) throws IOException,
            InterruptedException {
        final byte[] body = message.getData();
        // The frame holds ':', then two hex characters each for slave id, function code, every
        // data byte and the LRC, then CR and delimiter; for 2 data bytes, 1 + 2 + 2 + 4 + 2 + 2 =
        // 13 = 2*2 + 9.
        final byte[] data = new byte[2 * body.length + 9];
        int index = 0;
        int lrc = 0;

        data[index++] = (byte) 0x3a;
        lrc += binToHex((byte) message.getSlaveId(), data, index);
        index += 2;
        lrc += binToHex((byte) message.getFunctionCode(), data, index);
        index += 2;
        for (int k = 0; k < body.length; k++) {
            lrc += binToHex(body[k], data, index);
            index += 2;
        }
        // The LRC is the two's complement of the byte sum, so all bytes plus the LRC total 0 mod
        // 256; slave 1, function 3 and data 00 01 sum to 5, giving FB.
        binToHex((byte) -lrc, data, index);
        index += 2;
        data[index++] = (byte) 0x0d;
        data[index++] = (byte) delimiter;
        if (tracer != null) {
            tracer.traceRaw(">", data, 0, data.length);
            message.traceSend(tracer);
        }
        connection.write(data, 0, data.length);
    }

    @Override
    public ModbusMessage receive(Connection connection, Tracer tracer, boolean request, Reporter reporter)
            throws InterruptedIOException, IOException, InterruptedException {
        // Sized for the longest frame at maxPdu 65534: 1 + 2 + 2*65534 + 2 + 2 = 131075
        // characters.
        byte[] data = new byte[131075];
        int count = 0;
        State state = State.start;
        boolean first = true;
        while (state != State.done) {

            // When the buffer fills, its contents are discarded and reading starts again, looking
            // for a ':'. The help id depends on whether a ':' has been seen.
            if (count == data.length) {
                if (tracer != null)
                    tracer.traceRaw("<", data, 0, count);
                String reason = (state == State.start ? "No ':' at start of message" : "Message too long (> "
                        + data.length + " bytes)");
                String id = state == State.start ? "S301" : "S309";
                ModbusMessage.traceDiscard(tracer, id, reason, data, 0, count);
                if (reporter != null)
                    reporter.warning(id, "Invalid data received: " + reason);
                count = 0;
                state = State.start;
            }

            try {
                // Only the first read of a call waits preTimeout; once any byte has arrived, each
                // remaining byte uses eomTimeout.
                connection.read(data, count, 1, first ? preTimeout : eomTimeout, first);
                first = false;
            } catch (InterruptedIOException x) {
                // A timeout before any byte is rethrown unchanged as a plain timeout. One after a
                // partial frame becomes RecoverableIOException S301, so the caller sees malformed
                // data rather than silence.
                if (count != 0) {
                    if (tracer != null)
                        tracer.traceRaw("<", data, 0, count);
                    String reason = (state == State.start ? "No ':' at start of message" : "Incomplete message");
                    ModbusMessage.traceDiscard(tracer, "S301", reason, data, 0, count);
                    if (reporter != null)
                        reporter.warning("S301", "Invalid data received: " + reason);
                    throw new RecoverableIOException("S301", reason);
                }
                throw x;
            }

            catch (RecoverableIOException x) {
                // Errors raised by the connection keep their own help id and message; buffered
                // bytes are traced as discarded before the rethrow.
                String id = x.getHelpId();
                String reason = x.getMessage();
                if (count != 0) {
                    if (tracer != null)
                        tracer.traceRaw("<", data, 0, count);
                    ModbusMessage.traceDiscard(tracer, id, reason, data, 0, count);
                }
                else
                    ModbusMessage.traceError(tracer, id, reason);
                if (reporter != null)
                    reporter.warning(id, "Invalid data received: " + reason);
                throw x;
            }
            // Masking gives 0-255, so the comparisons with 0x3a, 0x0d and the delimiter hold for
            // bytes above 0x7f.
            int c = data[count++] & 0xff;
            switch (state) {

                case start:
                    if (c == 0x3a) {
                        // Bytes before the ':' are reported as junk and the ':' is moved to index
                        // 0, so a frame always starts at data[0].
                        if (count > 1) {
                            if (tracer != null)
                                tracer.traceRaw("<", data, 0, count - 1);
                            String reason = "No ':' at start of message";
                            ModbusMessage.traceDiscard(tracer, "S301", reason, data, 0, count - 1);
                            if (reporter != null)
                                reporter.warning("S301", "Invalid data received: " + reason);
                            data[0] = (byte) c;
                            count = 1;
                        }
                        state = State.inBody;
                    }
                    break;

                case inBody:
                    if (c == 0x0d) {
                        state = State.crRead;
                    }
                    else if (c == 0x3a) {
                        if (tracer != null)
                            tracer.traceRaw("<", data, 0, count - 1);
                        String reason = "':' in middle of message";
                        ModbusMessage.traceDiscard(tracer, "S302", reason, data, 0, count - 1);
                        if (reporter != null)
                            reporter.warning("S302", "Invalid data received: " + reason);
                        // Restarts the frame at this ':' by keeping count 1; data[0] already holds
                        // ':' from the start state.
                        count = 1;
                    }
                    break;

                case crRead:
                    if (c == delimiter || c == oldDelimiter) {
                        if (tracer != null)
                            tracer.traceRaw("<", data, 0, count);
                        state = State.done;
                    }
                    else if (c == 0x3a) {
                        if (tracer != null)
                            tracer.traceRaw("<", data, 0, count - 1);
                        String reason = "':' in middle of message";
                        ModbusMessage.traceDiscard(tracer, "S302", reason, data, 0, count - 1);
                        if (reporter != null)
                            reporter.warning("S302", "Invalid data received: " + reason);
                        count = 1;
                    }
                    else {
                        // Any other byte after the CR drops the whole frame, that byte included,
                        // and goes back to hunting for ':'.
                        if (tracer != null)
                            tracer.traceRaw("<", data, 0, count);
                        String reason = "LF terminator missing";
                        ModbusMessage.traceDiscard(tracer, "S303", reason, data, 0, count);
                        if (reporter != null)
                            reporter.warning("S303", "Invalid data received: " + reason);
                        count = 0;
                        state = State.start;
                    }
                    break;

                default:
                    break;
            }
        }
        // Nine characters is the shortest frame: ':', slave id, function code, LRC, CR and
        // delimiter, with no data.
        if (count < 9) {
            String reason = "Message too short (" + count + " bytes)";
            ModbusMessage.traceDiscard(tracer, "S304", reason, data, 0, count);
            if (reporter != null)
                reporter.warning("S304", "Invalid data received: " + reason);
            throw new RecoverableIOException("S304", reason);
        }
        // Every field is two hex characters, so a valid frame has 2n + 9 characters, an odd count.
        if ((count & 0x01) == 0) {
            String reason = "Invalid message length (" + count + " bytes) - should be odd";
            ModbusMessage.traceDiscard(tracer, "S305", reason, data, 0, count);
            if (reporter != null)
                reporter.warning("S305", "Invalid data received: " + reason);
            throw new RecoverableIOException("S305", reason);
        }
        // Checks characters 1 to count-3, everything between the ':' and the CR, so hexToBin below
        // never sees a non-hex character.
        for (int k = 1; k < count - 2; k++) {
            if (Character.digit((char) data[k], 16) < 0) {
                String reason = "Non-hex character in message";
                ModbusMessage.traceDiscard(tracer, "S306", reason, data, 0, count);
                if (reporter != null)
                    reporter.warning("S306", "Invalid data received: " + reason);
                throw new RecoverableIOException("S306", reason);
            }
        }
        int sum = 0;
        int index = 1;
        int slaveId = hexToBin(data, index);
        sum += slaveId;
        index += 2;
        int functionCode = hexToBin(data, index);
        sum += functionCode;
        index += 2;
        byte[] body = new byte[(count - 9) / 2];
        for (int k = 0; k < body.length; k++) {
            body[k] = (byte) hexToBin(data, index);
            // body[k] is signed here; it differs from the unsigned value by a multiple of 256,
            // which leaves the low 8 bits checked below unchanged.
            sum += body[k];
            index += 2;
        }
        int lrc = hexToBin(data, index);
        sum += lrc;
        // For a correct frame, slave, function, data and LRC total 0 mod 256, so this is 0;
        // otherwise it is the amount by which the LRC is off.
        sum = -sum & 0xff;
        if (sum != 0) {
            lrc = hexToBin(data, index) & 0xff;
            // The expected LRC is the received one plus that difference; receiving FA where FB was
            // due gives sum 1 and reports "should be fb".
            String reason = String.format("Invalid LRC %02x (should be %02x)", lrc, (lrc + sum) & 0xff);
            ModbusMessage.traceDiscard(tracer, "S307", reason, data, 0, count);
            if (reporter != null)
                reporter.warning("S307", "Invalid data received: " + reason);
            throw new RecoverableIOException("S307", reason);
        }
        // The PDU counts the function code plus the data, hence the + 1.
        if (body.length + 1 > maxPdu) {
            String reason = "PDU size (" + (body.length + 1) + " bytes) exceeds maximum (" + maxPdu + " bytes)";
            ModbusMessage.traceDiscard(tracer, "S308", reason, data, 0, count);
            if (reporter != null)
                reporter.warning("S308", "Invalid data received: " + reason);
            throw new RecoverableIOException("S308", reason);
        }
        ModbusMessage message;
        // The transaction id is -1 because this framing carries none. A reply with bit 0x80 set in
        // the function code and at least one data byte becomes an error response whose code is the
        // first data byte.
        if (request)
            message = new ModbusRequest(slaveId, functionCode, -1, body);
        else if ((functionCode & 0x80) != 0 && body.length > 0)
            message = new ModbusErrorResponse(slaveId, functionCode, -1, body[0] & 0xff);
        else
            message = new ModbusResponse(slaveId, functionCode, -1, body);
        return message;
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
        // Keeps the replaced delimiter for receive and returns it so a caller can put it back
        // later.
        oldDelimiter = delimiter;
        delimiter = delim;
        return oldDelimiter;
    }

    private byte binToHex(byte bin) {
        bin &= 0x0f;
        // Maps the low nibble to an upper-case hex digit, 0-9 then A-F.
        return (byte) (bin < 10 ? bin + '0' : bin - 10 + 'A');
    }

    private int binToHex(byte data, byte[] buffer, int index) {
        // Writes the high nibble at index and the low nibble at index + 1, then returns the byte
        // as 0-255 for the LRC sum.
        buffer[index] = binToHex((byte) (data >>> 4));
        buffer[index + 1] = binToHex(data);
        return data & 0xff;
    }

    /**
     * Accepts upper and lower case; any other character yields 0.
     */
    private int hexToBin(int c) {
        if (c >= '0' && c <= '9')
            return c - '0';
        else if (c >= 'A' && c <= 'F')
            return c - 'A' + 10;
        else if (c >= 'a' && c <= 'f')
            return c - 'a' + 10;
        else
            return 0;
    }

    private int hexToBin(byte[] array, int index) {
        return (hexToBin(array[index]) << 4) | hexToBin(array[index + 1]);
    }
}

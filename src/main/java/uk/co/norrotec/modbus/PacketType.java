package uk.co.norrotec.modbus;

import java.io.IOException;
import java.io.InterruptedIOException;

import uk.co.norrotec.io.Connection;
import uk.co.norrotec.util.Reporter;

/**
 * A Modbus framing (TCP, RTU or ASCII): how messages are sent and received on a connection.
 */
public interface PacketType {
    void setMaxPdu(int maxPdu);

    void setAllowLongMessages(boolean allowLong);

    void send(Connection connection, Tracer tracer, ModbusMessage message)
            throws IOException, InterruptedException;

    /**
     * Receive one message.
     *
     * @param request true to build a request, false to build a response
     * @throws InterruptedIOException if no message starts before the timeout
     */
    ModbusMessage receive(Connection connection, Tracer tracer, boolean request, Reporter reporter)
            throws InterruptedIOException, IOException, InterruptedException;

    boolean hasTransactionIds();

    /** Sets the time to wait for a message to start, in milliseconds. */
    void setTimeout(int timeout);

    /** Sets the time to wait between the bytes of a message, in milliseconds. */
    void setEomTimeout(int timeout);

    /**
     * Sets the delimiter that ends a message, where the framing has one.
     *
     * @return the previous delimiter
     */
    int setDelimiter(int delim);
}

package uk.co.norrotec.modbus;

import java.io.IOException;

import uk.co.norrotec.io.Connection;
import uk.co.norrotec.io.HEOFException;
import uk.co.norrotec.io.HInterruptedIOException;
import uk.co.norrotec.io.RecoverableIOException;
import uk.co.norrotec.util.Reporter;

/**
 * Class Client represents a Connection on which an Modbus requests are sent
 * (on the master side), and from which reply messages are received.
 */

public class ModbusClient implements ModbusRequestHandler {

    private final Connection connection;
    private final PacketType packetType;
    private final Tracer tracer;
    private final Reporter reporter;
    private volatile int retries;
    private long requestCount = 0;
    private long responseTime = 0; // uSec
    private long totalResponseTime = 0; // uSec
    private boolean alwaysResponds;
    /**
     * Shared by all instances. It wraps at 16 bits, so after 0xffff the next id is 0.
     */
    private static int transId = 0;

    /**
     * Construct a new Client object.
     *
     * @param connection - the underlying connection
     * @param packetType - the packet type
     * @param tracer - the tracer
     * @param alwaysResponds - true if responses are expected even when the
     *        request is broadcast
     */
    public ModbusClient(Connection connection, PacketType packetType,
            Tracer tracer, boolean alwaysResponds, Reporter reporter) {
        this.connection = connection;
        this.packetType = packetType;
        this.tracer = tracer;
        this.alwaysResponds = alwaysResponds;
        this.reporter = reporter;
        this.retries = 3;
    }

    /**
     * Get the average response time since last call.
     *
     * @return the average response time, in microseconds
     */
    public synchronized long getResponseTime() {
        // Clearing the totals means the next average covers only replies received after this call.
        requestCount = 0;
        totalResponseTime = 0;
        return responseTime;
    }

    /**
     *
     * @return the Connection object
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     *
     * @return the Tracer object
     */
    public Tracer getTracer() {
        return tracer;
    }

    /**
     * Set the read timeout to be used for pre-message time and also for
     * inter-character time (within a message).
     *
     * @param timeout the timeout
     */
    public void setTimeout(int timeout) {
        packetType.setTimeout(timeout);
    }

    /**
     * Set the number of times a request is to be retried (in the event that all
     * tries, for whatever reason, fail). The default is 3.
     *
     * @param retries the number of retries (0 allowed).
     */
    public void setRetries(int retries) {
        if (retries < 0)
            throw new IllegalArgumentException("'retries' cannot be negative");
        this.retries = retries;
    }

    /**
     * Generate the next transaction id in sequence, if applicable.
     *
     * @return the generated id, or -1 if the protocol does not use transaction
     *         ids.
     */
    public int genTransId() {
        // Protocols without transaction ids always get -1. The counter is shared by all clients.
        synchronized (ModbusClient.class) {
            return packetType.hasTransactionIds() ? (++transId &0xffff) : -1;
        }
    }

    private ModbusResponse receiveReply() throws ModbusException,
            InterruptedException, IOException {
        try {
            ModbusMessage message = packetType.receive(connection, tracer, false, reporter);
            message.traceReceive(tracer);
            return (ModbusResponse) message;
        }
        catch (HInterruptedIOException e) {
            // Timeouts and framing errors become exception 11, which handleRequest retries.
            throw new ModbusException(11, e.getHelpId(),
                    e.getMessage());
        }
        catch (RecoverableIOException e) {
            throw new ModbusException(11, e.getHelpId(),
                    e.getMessage());
        }
    }

    /**
     * Send a request message, and receive a reply.
     *
     * @param request the ModbusRequest to be sent
     * @return the ModbusResponse received in reply.
     *
     * @throws ModbusException if the response indicates an error condition
     * @throws InterruptedException - if interrupted
     * @throws IOException - if an I/O error occurs
     */
    @Override
    public ModbusResponse handleRequest(ModbusRequest request)
            throws ModbusException, InterruptedException, IOException {
        int attempt;
        int delimiter = 0;
        long startTime, endTime;
        ModbusException exception = null;

        // There are retries + 1 tries in all. With 0, the request is sent once.
        assert retries >= 0;
        attempt = 0;
        retry:
        while (attempt <= retries) {
            // The whole send-and-receive holds the connection lock, so replies cannot be taken by
            // another request.
            synchronized (connection) {
                try {
                    startTime = System.nanoTime();
                    // Stale input is discarded so an earlier reply is not matched to this request.
                    if ( ! packetType.hasTransactionIds()) {
                        byte[] unread = connection.discardInput();
                        if (unread != null)
                            ModbusMessage.traceDiscard(tracer, "C005", "Unexpected", unread, 0, unread.length);
                        connection.flush();
                    }
                    packetType.send(connection, tracer, request);
                    connection.drain();
                    // Diagnostics subfunction 3 changes the ASCII delimiter. The new one is the
                    // low byte of the word at offset 2, set after sending. The old one is kept to
                    // restore if the exchange fails.
                    if (request.getFunctionCode() == 8 && request.getInt(0) == 3) {
                        delimiter = packetType.setDelimiter(request.getInt(2) & 0xff);
                    }
                    if (alwaysResponds || request.getReplyExpected()) {
                        // Mismatched replies are discarded and reading continues until a match or
                        // a timeout. The first mismatch is kept as the error to report.
                        while (true) {
                            ModbusResponse response = receiveReply();
                            if (response.getSlaveId() != request.getSlaveId()) {
                                ModbusResponse.traceDiscard(tracer, "C002",
                                        "Wrong slave ID - " +
                                                response.getSlaveId() +
                                                " instead of " + request.getSlaveId());
                                if (exception == null)
                                    exception = new ModbusException(11, "C002",
                                            "Wrong slave ID in response: " +
                                                    response.getSlaveId() +
                                                    " instead of " + request.getSlaveId());
                            }
                            else if ((response.getFunctionCode() & 0x7f) != request.getFunctionCode()) {
                                ModbusResponse.traceDiscard(tracer, "C004",
                                        "Wrong function code - " +
                                                response.getFunctionCode() +
                                                " instead of " + request.getFunctionCode());
                                if (exception == null)
                                    exception = new ModbusException(11, "C004",
                                            "Wrong function code in response: " +
                                                    response.getFunctionCode() +
                                                    " instead of " + request.getFunctionCode());
                            }
                            else if (packetType.hasTransactionIds() && response.getTransId() != request.getTransId()) {
                                ModbusResponse.traceDiscard(tracer, "C003", "Wrong transaction ID - " +
                                        response.getTransId() + " instead of " + request.getTransId());
                                if (exception == null)
                                    exception = new ModbusException(11, "C003",
                                            "Wrong transaction ID in response: " +
                                                    response.getTransId() +
                                                    " instead of " + request.getTransId());
                            }
                            else {
                                endTime = System.nanoTime();
                                synchronized(this) {
                                    requestCount++;
                                    // Nanoseconds to microseconds.
                                    totalResponseTime += (endTime - startTime) / 1000;
                                    responseTime = totalResponseTime / requestCount;
                                }
                                // Exception responses are thrown only after their time is counted.
                                if ((response.getFunctionCode() & 0x80) != 0)
                                    throw new ModbusException(response);
                                if (tracer != null)
                                    tracer.endTransaction();
                                return response;
                            }
                        }
                    }
                    else {
                        if (tracer != null)
                            tracer.endTransaction();
                        return request.broadcastResponse();
                    }
                }
                catch (ModbusException e) {
                    // On failure the delimiter set above goes back to its old value.
                    if (request.getFunctionCode() == 8 && request.getInt(0) == 3) {
                        packetType.setDelimiter(delimiter);
                    }
                    if (exception == null)
                        exception = e;
                    // Exceptions 1, 2, 3 and 10 end the retries. Every other code is retried.
                    switch (e.getErrorCode()) {
                    case 1:
                    case 2:
                    case 3:
                    case 10:
                        break retry;
                    case 11:
                        // A device put into listen-only mode (subfunction 4) does not reply, so a
                        // timeout counts as success.
                        if (request.getFunctionCode() == 8 && request.getInt(0) == 4) {
                            if (tracer != null)
                                tracer.endTransaction();
                            return request.broadcastResponse();
                        }
                    }
                }
                catch (HEOFException x) {
                    // End of stream reopens the connection, and the try still counts as an
                    // attempt. With no earlier error it is reported as no response.
                    if (exception == null)
                        exception = new ModbusException(11, x.getHelpId(), x.getMessage());
                    connection.open();
                }
                attempt++;
            }
        }
        if (tracer != null)
            tracer.endTransaction();
        throw exception;
    }
}

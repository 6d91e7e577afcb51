package uk.co.norrotec.modbus;

import java.io.IOException;
import java.io.InterruptedIOException;

import uk.co.norrotec.io.Connection;
import uk.co.norrotec.util.Reporter;

/**
 * Class Channel represents a datalink connection on which request messages from
 * a client are received (on the slave side), and reply messages sent.
 */

@Deprecated
public class ModbusChannel {

    private final Connection connection;
    private final PacketType packetType;
    private Tracer tracer;
    private boolean alwaysRespond;
    private final Reporter reporter;

    /**
     * Construct a new Channel object.
     *
     * @param connection - the underlying connection
     * @param packetType - the packet type
     * @param alwaysRespond - true if replies are always to be sent, and false if not
     * @param reporter - the event reporter
     */
    public ModbusChannel(Connection connection, PacketType packetType,
            boolean alwaysRespond, Reporter reporter) {
        this.connection = connection;
        this.packetType = packetType;
        this.alwaysRespond = alwaysRespond;
        this.reporter = reporter;
    }

    /**
     * Set the tracer object to be used when reading and writing messages.
     *
     * @param tracer the Tracer object
     */
    public void setTracer(Tracer tracer) {
        this.tracer = tracer;
    }

    /**
     * Wait for a request message to arrive.
     *
     * @return the ModbusRequest object representing the message
     *
     * @throws InterruptedException - if interrupted
     * @throws InterruptedIOException - if a timeout occurs
     * @throws IOException - if an I/O error occurs
     */
    public ModbusRequest receiveRequest() throws InterruptedException,
            IOException, InterruptedIOException {
        // Holding the connection lock keeps this exchange from interleaving with other users of
        // the same connection.
        synchronized (connection) {
            ModbusMessage message = packetType.receive(connection, tracer, true,
                    reporter);
            message.traceReceive(tracer);
            // Passing true asks the packet type to build a request.
            return (ModbusRequest) message;
        }
    }

    /**
     * Send a reply message.
     *
     * @param response the ModbusResponse to be sent
     *
     * @throws InterruptedException - if interrupted
     * @throws IOException - if an I/O error occurs
     */
    public void send(ModbusResponse response) throws InterruptedException,
            IOException {
        synchronized (connection) {

            // Without transaction ids, leftover input cannot be told apart from the next request,
            // so it is discarded before replying.
            if ( ! packetType.hasTransactionIds()) {
                byte[] unread = connection.discardInput();
                if (unread != null) {
                    String reason = "Unexpected";
                    ModbusMessage.traceDiscard(tracer, "S401", reason, unread, 0, unread.length);
                    if (reporter != null)
                        reporter.warning("S401", "Invalid data received: " + reason);
                }
            }
            if ( ! alwaysRespond) {
                // Slave id 0 is a broadcast, and no reply is sent unless alwaysRespond is set.
                if (response.getSlaveId() == 0) {
                    if (response instanceof ModbusErrorResponse) {
                        ModbusErrorResponse errorResponse = (ModbusErrorResponse) response;
                        int errorCode = errorResponse.getErrorCode();
                        // Exception 11 (gateway target failed to respond) is not explained in the
                        // trace.
                        if (errorCode != 11)
                            errorResponse.traceExplanation(tracer);
                    }
                    ModbusMessage.traceExplanation(tracer, "S402", "Response not sent: Request was broadcast");
                    if (tracer != null)
                        tracer.endTransaction();
                    return;
                }
                else if (response instanceof ModbusErrorResponse) {
                    ModbusErrorResponse errorResponse = (ModbusErrorResponse) response;
                    int errorCode = errorResponse.getErrorCode();
                    // Gateway exceptions 10 and 11 are only traced, never sent.
                    if (errorCode == 10 || errorCode == 11) {
                        errorResponse.traceExplanation(tracer);
                        ModbusMessage.traceExplanation(tracer, "S403", "Response not sent: Exception 10/11");
                        if (tracer != null)
                            tracer.endTransaction();
                        return;
                    }
                }
            }
            packetType.send(connection, tracer, response);
            if (tracer != null)
                tracer.endTransaction();
        }
    }
}

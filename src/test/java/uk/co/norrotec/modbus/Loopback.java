package uk.co.norrotec.modbus;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import uk.co.norrotec.io.SocketConnection;

/**
 * Test helper: serves a request handler through a ModbusChannel on a loopback socket, and gives
 * a ModbusClient connected to it. Its static helpers send requests with any client.
 */
public class Loopback implements AutoCloseable {
    final ModbusClient client;
    private final ServerSocket server;
    private final Thread thread;

    interface Framing {
        PacketType make();
    }

    Loopback(final ModbusRequestHandler handler, final Framing framing) throws IOException {
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try (Socket s = server.accept()) {
                    ModbusChannel channel = new ModbusChannel(new SocketConnection(s),
                            framing.make(), true, null);
                    while (true) {
                        ModbusRequest request;
                        try {
                            request = channel.receiveRequest();
                        } catch (InterruptedIOException e) {
                            continue;
                        }
                        ModbusResponse response;
                        try {
                            response = handler.handleRequest(request);
                        } catch (ModbusException e) {
                            response = request.errorResponse(e);
                        }
                        channel.send(response);
                    }
                } catch (Exception e) {
                    // the client closed the connection
                }
            }
        });
        thread.start();
        client = new ModbusClient(new SocketConnection(new Socket(server.getInetAddress(),
                server.getLocalPort())), framing.make(), null, false, null);
        client.setRetries(0);
    }

    /** Sends a request to slave 1 and returns the response data. */
    byte[] send(int function, int... bytes) throws Exception {
        return sendTo(client, 1, function, bytes);
    }

    int error(int function, int... bytes) throws Exception {
        return error(client, function, bytes);
    }

    /** Sends a request to a slave with a client and returns the response data. */
    public static byte[] sendTo(ModbusClient client, int slave, int function, int... bytes)
            throws Exception {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++)
            data[i] = (byte) bytes[i];
        return client.handleRequest(new ModbusRequest(slave, function, client.genTransId(), data))
                .getData();
    }

    /** The exception code a request to slave 1 gets. */
    public static int error(ModbusClient client, int function, int... bytes) throws Exception {
        try {
            sendTo(client, 1, function, bytes);
        } catch (ModbusException e) {
            return e.getErrorCode();
        }
        return 0;
    }

    @Override
    public void close() throws Exception {
        client.getConnection().close();
        server.close();
        thread.join(5000);
    }
}

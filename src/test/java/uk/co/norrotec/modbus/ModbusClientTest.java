/*
 * Tests ModbusClient with the three packet types over loopback sockets. ECHO is served through
 * Loopback for each framing, both for a normal reply and for a Modbus exception. A peer that ends
 * its stream is reported as exception code 11. Hand-written frames with wrong checksums make
 * PacketType.receive throw a RecoverableIOException whose message starts with Invalid.
 */
package uk.co.norrotec.modbus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import uk.co.norrotec.io.RecoverableIOException;
import uk.co.norrotec.io.SocketConnection;

public class ModbusClientTest {

    /** Echoes each request's data back. */
    private static final ModbusRequestHandler ECHO = new ModbusRequestHandler() {
        @Override
        public ModbusResponse handleRequest(ModbusRequest r) throws ModbusException {
            // Function 8 whose first two data bytes are 00 01 is refused with exception 2, Illegal
            // data address; any other request is echoed unchanged.
            if (r.getFunctionCode() == 8 && r.getInt(0) == 1)
                throw new ModbusException(2);
            return new ModbusResponse(r.getSlaveId(), r.getFunctionCode(), r.getTransId(),
                    r.getData());
        }
    };

    /**
     * Constructor references, because Loopback calls make once for the server and once for the
     * client, and each side gets its own packet type.
     */
    private static final Loopback.Framing[] FRAMINGS = {
        TcpPacketType::new, RtuPacketType::new, AsciiPacketType::new };

    @Test
    public void exchangesRequestsAndExceptionsWithEachPacketType() throws Exception {
        for (Loopback.Framing framing : FRAMINGS) {
            try (Loopback loop = new Loopback(ECHO, framing)) {
                // The echo returns the request's four data bytes as the response data.
                assertArrayEquals(new byte[] { 0, 0, 0x12, 0x34 },
                        loop.send(8, 0, 0, 0x12, 0x34));
                try {
                    loop.send(8, 0, 1, 0, 0);
                    fail();
                } catch (ModbusException e) {
                    assertEquals(2, e.getErrorCode());
                    // isResponse shows the exception arrived as an exception response from the
                    // peer, and its message names code 2.
                    assertTrue(e.isResponse());
                    assertTrue(e.getMessage().contains("Illegal data address"));
                }
            }
        }
    }

    @Test
    public void reportsAPeerThatEndsTheStreamAsNoResponse() throws Exception {
        // The accepted peer shuts its output at once, so the client's read meets end of stream.
        // With no retries, this must come back as exception code 11, the Modbus code for a target
        // that gave no response.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket socket = new Socket(server.getInetAddress(), server.getLocalPort());
                Socket peer = server.accept()) {
            peer.shutdownOutput();
            ModbusClient client = new ModbusClient(new SocketConnection(socket), new TcpPacketType(),
                    null, true, null);
            client.setRetries(0);
            assertEquals(11, Loopback.error(client, 3, 0, 0, 0, 1));
        }
    }

    /** Receives raw bytes written by a socket peer with a packet type. */
    private static void assertDiscarded(PacketType type, byte[] frame) throws Exception {
        // The frame is written from one socket and received on the other. Reaching fail() throws
        // an AssertionError, which this catch does not take, so only the expected
        // RecoverableIOException passes.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
                Socket out = new Socket(server.getInetAddress(), server.getLocalPort());
                Socket in = server.accept()) {
            OutputStream os = out.getOutputStream();
            os.write(frame);
            os.flush();
            type.receive(new SocketConnection(in), null, true, null);
            fail();
        } catch (RecoverableIOException e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Invalid"));
        }
    }

    @Test
    public void discardsFramesWithBadChecksums() throws Exception {
        // read holding registers 0..9 of slave 1: CRC C5 CD, here C5 CE
        assertDiscarded(new RtuPacketType(),
                new byte[] { 1, 3, 0, 0, 0, 10, (byte) 0xc5, (byte) 0xce });
        // the LRC of 01 03 00 00 00 0A is F2
        assertDiscarded(new AsciiPacketType(), ":01030000000AF3\r\n".getBytes("US-ASCII"));
    }
}

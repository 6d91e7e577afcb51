package uk.co.norrotec.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.InterruptedIOException;

import org.junit.Test;

import uk.co.norrotec.modbus.AsciiPacketType;
import uk.co.norrotec.modbus.ModbusChannel;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.ModbusRequest;
import uk.co.norrotec.modbus.ModbusResponse;
import uk.co.norrotec.modbus.PacketType;
import uk.co.norrotec.modbus.RtuPacketType;

public class SerialConnectionTest {

    private static SerialConnection open(String port) throws IOException {
        SerialConnection c = new SerialConnection(port);
        c.open();
        // a pseudo-terminal here refuses parity enabled (EINVAL), so parity is set to none
        c.setSerialPortParams(19200, 8, 2, "none");
        return c;
    }

    private static void exchange(final PacketType masterType, PacketType slaveType)
            throws Exception {
        try (PtyPair pty = new PtyPair()) {
            final SerialConnection master = open(pty.a);
            SerialConnection slave = open(pty.b);
            assertEquals(19200, slave.getSpeed());
            final ModbusClient client = new ModbusClient(master, masterType, null, false, null);
            final ModbusResponse[] reply = new ModbusResponse[1];
            Thread t = new Thread(() -> {
                try {
                    reply[0] = client.handleRequest(new ModbusRequest(1, 3, -1,
                            new byte[] { 0, 0, 0, 1 }));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
            t.start();
            ModbusChannel channel = new ModbusChannel(slave, slaveType, false, null);
            ModbusRequest request = channel.receiveRequest();
            assertArrayEquals(new byte[] { 0, 0, 0, 1 }, request.getData());
            channel.send(new ModbusResponse(1, 3, -1, new byte[] { 2, 0, 42 }));
            t.join(5000);
            assertArrayEquals(new byte[] { 2, 0, 42 }, reply[0].getData());
            master.close();
            pty.close();
            try {
                for (int i = 0; i < 10; i++) {
                    try {
                        channel.receiveRequest();
                    } catch (InterruptedIOException e) {
                        continue;
                    }
                }
                fail("no IOException after the other end closed");
            } catch (IOException e) {
                assertFalse(e instanceof InterruptedIOException);
            }
            slave.close();
            assertTrue(!slave.isOpen());
        }
    }

    @Test
    public void exchangesRtuAndAsciiOverAPtyPair() throws Exception {
        assertTrue(SerialConnection.isAvailable());
        exchange(new RtuPacketType(), new RtuPacketType());
        exchange(new AsciiPacketType(), new AsciiPacketType());
    }
}

/*
 * Drives the running program through its Swing window to serve Modbus masters on a TCP socket,
 * once for each packet framing (TCP, RTU and ASCII) carried over that socket. The test seeds slave
 * 1 with three registers. Each serve call then sets the socket preferences, switches serving on,
 * and exchanges reads, writes and faulty requests with a ModbusClient. It then switches serving
 * off and checks that the port no longer accepts connections. The static frame must be set before
 * serveButton is used, and register values carry over from one serve call to the next.
 */
package gui;

import static gui.Sim.click;
import static gui.Sim.edt;
import static gui.Sim.leaf;
import static gui.Sim.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static uk.co.norrotec.modbus.Loopback.error;
import static uk.co.norrotec.modbus.Loopback.sendTo;

import data.Data;
import data.Register;

import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;

import javax.swing.JToggleButton;

import org.junit.Test;

import uk.co.norrotec.io.SocketConnection;
import uk.co.norrotec.modbus.AsciiPacketType;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.PacketType;
import uk.co.norrotec.modbus.RtuPacketType;
import uk.co.norrotec.modbus.TcpPacketType;

/**
 * Serving masters over TCP from the running program, with each packet type over the socket.
 */
public class ServeTcpIT {

    static FrontEnd frame;

    /**
     * Builds a register from its address, type name, value and writable flag; SimulationIT and
     * TraceIT reuse it.
     */
    static Register reg(int addr, String type, double val, boolean writable) {
        Register r = new Register();
        r.setAddress(addr);
        r.setType(type);
        r.setVal(val);
        r.setWriteable(writable);
        return r;
    }

    /**
     * Binds port 0 so the system picks a free port, and closes that socket before returning so the
     * program can bind the port itself.
     */
    static int freePort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    /** The Serve masters toggle of the toolbar. */
    static JToggleButton serveButton() {
        // Finds the toggle by its localized label, so it does not depend on the language of the
        // bundle.
        String text = CommonResources.getGuiRes().getString("servem");
        return Sim.find(frame, JToggleButton.class, b -> text.equals(b.getText()));
    }

    /**
     * Serving starts after the click returns, so the listener may not be up yet. A refusal is
     * retried every 50 ms, and the refusal at i == 100 (the 101st attempt, about five seconds in)
     * is rethrown.
     */
    static Socket connect(int port) throws Exception {
        for (int i = 0; ; i++) {
            try {
                return new Socket("localhost", port);
            } catch (ConnectException e) {
                if (i == 100)
                    throw e;
                Thread.sleep(50);
            }
        }
    }

    /**
     * The packet name chosen in the Preferences combo and the client's PacketType must describe
     * the same framing, or no request would decode.
     */
    void serve(String packet, PacketType type) throws Exception {
        int port = freePort();
        EditSlavesConnectionPanel prefs = leaf(frame, EditSlavesConnectionPanel.class);
        edt(() -> {
            prefs.interfacecb.setSelectedItem("Socket");
            prefs.packetcb.setSelectedItem(packet);
            prefs.hosttf.setText("localhost");
            prefs.porttf.setText(String.valueOf(port));
        });
        // Apply stores the fields, and the assert proves the chosen port reached the common
        // settings that serving reads.
        click(prefs, "Apply");
        assertEquals(port, CommonResources.getCommonSettingsData().getSockPort());

        edt(() -> serveButton().doClick());
        try (Socket socket = connect(port)) {
            ModbusClient client = new ModbusClient(new SocketConnection(socket), type, null, false, null);
            client.setRetries(0);
            // Function 3 reads two registers from address 0: byte count 4, then 0x0005 and 0x0007
            // as big-endian words.
            assertArrayEquals(new byte[] { 4, 0, 5, 0, 7 }, sendTo(client, 1, 3, 0, 0, 0, 2));
            // Function 6 writes 0x04D2, which is 1234, to register 0.
            sendTo(client, 1, 6, 0, 0, 0x04, 0xd2);
            assertEquals(1234, Data.getRegByAddrAndSlave(0, (short) 1).getVal(), 0);
            // The table model is updated apart from the write, so its column 2 is polled rather
            // than read once.
            waitFor("table shows the write", () -> "1234".equals(String.valueOf(
                    FrontEnd.getAModel((short) 1).getValueAt(0, 2))));
            // 0xFFFF in the int16 register reads back as -1. The int32 register at address 2 is
            // written with quantity 1 and four data bytes, and 0xFFFFFFFE becomes -2.
            sendTo(client, 1, 6, 0, 0, 0xff, 0xff);
            sendTo(client, 1, 16, 0, 2, 0, 1, 4, 0xff, 0xff, 0xff, 0xfe);
            assertEquals(-1, Data.getRegByAddrAndSlave(0, (short) 1).getVal(), 0);
            assertEquals(-2, Data.getRegByAddrAndSlave(2, (short) 1).getVal(), 0);
            // Address 1 is not writable and address 50 has no register, so both requests get
            // exception code 2.
            assertEquals(2, error(client, 6, 0, 1, 0, 9));
            assertEquals(2, error(client, 3, 0, 50, 0, 1));
            // Restores register 0 to 5 so that the next serve call reads 5 and 7 again.
            edt(() -> Data.getRegByAddrAndSlave(0, (short) 1).setVal(5));
        }
        // The second click stops serving. The wait covers both the toggle and the runtime flag
        // before the port is checked as refused.
        edt(() -> serveButton().doClick());
        waitFor("serving stopped", () -> !serveButton().isSelected()
                && !CommonResources.getRuntimeData().isConnected());
        try (Socket s = new Socket("localhost", port)) {
            fail("port still open");
        } catch (ConnectException e) {
            // closed
        }
    }

    @Test
    public void servesMastersOverTcpWithEachPacketType() throws Exception {
        // Without arguments, Sim.start starts ModSim; the slave and its registers are added on the
        // event thread.
        frame = Sim.start();
        edt(() -> {
            CommonResources.getSlaveSettingsData().addSlave((short) 1, false);
            Data.storeBlockRegs(new Register[] { reg(0, "int16", 5, true), reg(1, "uint16", 7, false),
                reg(2, "int32", 0, true) });
        });
        // All three calls share one window and one set of registers, which each call leaves as it
        // found them.
        serve("TCP", new TcpPacketType());
        serve("RTU", new RtuPacketType());
        serve("ASCII", new AsciiPacketType());
    }
}

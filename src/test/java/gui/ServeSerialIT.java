/*
 * Serves slave 1 over a serial line from ModSim, once with RTU framing and once with ASCII, each
 * run on a new pseudo-terminal pair. The program listens on end b and a Modbus client talks on end
 * a. serve sets the serial settings in Preferences, starts serving, reads and writes through the
 * client, restores register 0 and stops serving. It waits for the serving thread to end so that
 * the next run starts from the same state.
 */
package gui;

import static gui.Sim.click;
import static gui.Sim.edt;
import static gui.Sim.leaf;
import static gui.Sim.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import data.Data;
import data.Register;

import javax.swing.JRadioButton;

import org.junit.Test;

import uk.co.norrotec.io.PtyPair;
import uk.co.norrotec.io.SerialConnection;
import uk.co.norrotec.modbus.AsciiPacketType;
import uk.co.norrotec.modbus.Loopback;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.PacketType;
import uk.co.norrotec.modbus.RtuPacketType;

/**
 * Serving masters over a serial line from the running program, RTU and ASCII, on a socat
 * pseudo-terminal pair with the native serial stand-in.
 */
public class ServeSerialIT {

    static FrontEnd frame;

    void serve(String packet, PacketType type) throws Exception {
        // try-with-resources closes both pseudo-terminals after each run, even when a check fails.
        try (PtyPair pty = new PtyPair()) {
            EditSlavesConnectionPanel prefs = leaf(frame, EditSlavesConnectionPanel.class);
            edt(() -> {
                prefs.interfacecb.setSelectedItem("Serial");
                prefs.packetcb.setSelectedItem(packet);
                prefs.portcb.setSelectedItem(pty.b);
                prefs.speedcb.setSelectedItem("9600");
                // a pseudo-terminal here refuses parity enabled, so parity is none
                Sim.find(prefs, JRadioButton.class, b -> b.getText().equals("None")).doClick();
                // The "2" choice matches the 2 passed to the client's line below.
                Sim.find(prefs, JRadioButton.class, b -> b.getText().equals("2")).doClick();
            });
            click(prefs, "Apply");
            assertEquals(pty.b, CommonResources.getCommonSettingsData().getSerPort());

            edt(() -> ServeTcpIT.serveButton().doClick());
            waitFor("serving", () -> CommonResources.getRuntimeData().isConnected());
            // The running connection uses the 9600 chosen in Preferences.
            assertEquals(9600, FrontEnd.getModbusConnection().getSpeed());

            SerialConnection line = new SerialConnection(pty.a);
            // a speed set while the port is closed is applied when it opens
            line.setSerialPortParams(4800, 8, 2, "none");
            line.open();
            assertEquals(4800, line.getSpeed());
            // Back to 9600, so the client's line matches the program's.
            line.setSerialPortParams(9600, 8, 2, "none");
            ModbusClient client = new ModbusClient(line, type, null, false, null);
            client.setRetries(0);
            // Reading two registers from address 0 returns a byte count of 4 and the values 5 and
            // 7.
            assertArrayEquals(new byte[] { 4, 0, 5, 0, 7 }, Loopback.sendTo(client, 1, 3, 0, 0, 0, 2));
            // Function 6 writes 42 to address 0, which the stored register then holds.
            Loopback.sendTo(client, 1, 6, 0, 0, 0, 42);
            assertEquals(42, Data.getRegByAddrAndSlave(0, (short) 1).getVal(), 0);
            // Writing 9 to address 1 brings exception code 2, which Modbus defines as an illegal
            // data address.
            assertEquals(2, Loopback.error(client, 6, 0, 1, 0, 9));
            // Register 0 goes back to 5 so that the ASCII run reads the same values as the RTU
            // run.
            edt(() -> Data.getRegByAddrAndSlave(0, (short) 1).setVal(5));
            line.close();

            edt(() -> ServeTcpIT.serveButton().doClick());
            waitFor("serving stopped", () -> !ServeTcpIT.serveButton().isSelected()
                    && !CommonResources.getRuntimeData().isConnected());
            // Waiting for the thread to end keeps the next run from starting before this one's
            // serving thread has finished.
            waitFor("thread ended", () -> FrontEnd.getConnectedT() == null);
        }
    }

    @Test
    public void servesMastersOverASerialLineWithRtuAndAscii() throws Exception {
        frame = Sim.start();
        ServeTcpIT.frame = frame;
        edt(() -> {
            CommonResources.getSlaveSettingsData().addSlave((short) 1, false);
            Data.storeBlockRegs(new Register[] { ServeTcpIT.reg(0, "int16", 5, true),
                ServeTcpIT.reg(1, "uint16", 7, false) });
        });
        serve("RTU", new RtuPacketType());
        serve("ASCII", new AsciiPacketType());
    }
}

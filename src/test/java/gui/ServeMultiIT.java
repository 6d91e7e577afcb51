/*
 * Serves two ModMultiSim slaves over TCP and reads them with a Modbus client, checking that each
 * reply follows the slave id in its request. Before serving, it sets an address map value for
 * slave 2 and a 32-bit flag for slave 1 in the Preferences tables. After the first run it switches
 * slave 2 off in the connected-slaves table and serves again, expecting slave 1 to answer and
 * slave 2 to fail. serve and stop must be called in pairs, since both toggle the same serve
 * button.
 */
package gui;

import static gui.Sim.click;
import static gui.Sim.edt;
import static gui.Sim.leaf;
import static gui.Sim.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static uk.co.norrotec.modbus.Loopback.sendTo;

import data.Data;
import data.Register;

import java.net.Socket;

import org.junit.Test;

import uk.co.norrotec.io.SocketConnection;
import uk.co.norrotec.modbus.ModbusClient;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.TcpPacketType;

/**
 * ModMultiSim serving masters: requests routed by slave id, the address map and 32/64-bit flags
 * applied in Preferences, and a slave switched off in the slaves-connected table.
 */
public class ServeMultiIT {

    /**
     * Applies a free port, starts serving, connects and returns a client with no retries; the
     * socket is passed back through the one-element array so that stop can close it.
     */
    static ModbusClient serve(Socket[] socket) throws Exception {
        int port = ServeTcpIT.freePort();
        EditSlavesConnectionPanel prefs = leaf(ServeTcpIT.frame, EditSlavesConnectionPanel.class);
        edt(() -> prefs.porttf.setText(String.valueOf(port)));
        click(prefs, "Apply");
        edt(() -> ServeTcpIT.serveButton().doClick());
        socket[0] = ServeTcpIT.connect(port);
        ModbusClient client = new ModbusClient(new SocketConnection(socket[0]), new TcpPacketType(),
                null, false, null);
        client.setRetries(0);
        return client;
    }

    /**
     * Closes the client side first, then stops serving and waits until the runtime data reports no
     * connection.
     */
    static void stop(Socket[] socket) throws Exception {
        socket[0].close();
        edt(() -> ServeTcpIT.serveButton().doClick());
        waitFor("serving stopped", () -> !CommonResources.getRuntimeData().isConnected());
    }

    @Test
    public void routesBySlaveIdWithMapFlagsAndConnectedSlaves() throws Exception {
        FrontEnd frame = Sim.start("ModMultiSim");
        ServeTcpIT.frame = frame;
        edt(() -> {
            CommonResources.getSlaveSettingsData().addSlave((short) 1, false);
            Data.storeBlockRegs(new Register[] { ServeTcpIT.reg(0, "int32", 0x10002, true) });
            CommonResources.getSlaveSettingsData().addSlave((short) 2, false);
            Data.storeBlockRegs(new Register[] { ServeTcpIT.reg(10, "int16", 42, true) });
        });
        CommonTablePanel map = leaf(frame, CommonTablePanel.class, p -> p.table instanceof AddrMapTable);
        // Row 1, column 1 of the map gets 10, and slave 2's request for address 0 below then
        // returns 42 from register 10.
        edt(() -> map.table.setValueAt("10", 1, 1));
        click(map, "Apply");
        CommonTablePanel big = leaf(frame, CommonTablePanel.class, p -> p.table instanceof BigValTable);
        // With the flag on for slave 1, a read of one register returns four bytes: the words
        // 0x0002 then 0x0001 of 0x10002.
        edt(() -> big.table.setValueAt(Boolean.TRUE, 0, 1));
        click(big, "Apply");

        Socket[] socket = new Socket[1];
        ModbusClient client = serve(socket);
        // Each reply starts with a byte count, then the data, with no function code in front.
        assertArrayEquals(new byte[] { 4, 0, 2, 0, 1 }, sendTo(client, 1, 3, 0, 0, 0, 1));
        assertArrayEquals(new byte[] { 2, 0, 42 }, sendTo(client, 2, 3, 0, 0, 0, 1));
        stop(socket);

        CommonTablePanel connected = leaf(frame, CommonTablePanel.class,
                p -> p.table instanceof SlavesConnectedTable);
        // Row 1 is slave 2, switched off here.
        edt(() -> connected.table.setValueAt(Boolean.FALSE, 1, 1));
        click(connected, "Apply");
        client = serve(socket);
        assertArrayEquals(new byte[] { 4, 0, 2, 0, 1 }, sendTo(client, 1, 3, 0, 0, 0, 1));
        try {
            sendTo(client, 2, 3, 0, 0, 0, 1);
            throw new AssertionError("slave 2 answered");
        } catch (ModbusException e) {
            // Code 11 is the Modbus exception for a gateway target device that failed to respond.
            assertEquals(11, e.getErrorCode());
        }
        stop(socket);
    }
}

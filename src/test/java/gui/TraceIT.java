/*
 * Checks that tracing records Modbus traffic while the program serves. The test turns on logging
 * to the window and to a file in a temporary directory, with raw packets and the interpretation
 * level labelled by bundle key logiextwr, and applies this through Preferences. It switches Trace
 * on, then sends a read and a write through ServeMultiIT's serve and stop helpers. The window text
 * and the log file are then checked, and Clear must empty the window.
 */
package gui;

import static gui.Sim.click;
import static gui.Sim.edt;
import static gui.Sim.leaf;
import static gui.Sim.onEdt;
import static gui.Sim.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import data.Data;
import data.Register;

import java.io.File;
import java.net.Socket;
import java.nio.file.Files;

import javax.swing.JToggleButton;

import org.junit.Test;

import uk.co.norrotec.modbus.Loopback;
import uk.co.norrotec.modbus.ModbusClient;

/**
 * Trace on while serving: requests and responses reach the trace window and the log file, with
 * raw packets and register values at the fullest interpretation level; Clear empties the window.
 */
public class TraceIT {

    @Test
    public void traceReachesTheWindowAndTheLogFile() throws Exception {
        FrontEnd frame = Sim.start();
        // Points ServeTcpIT's static frame at this window, so its button lookups search the
        // running program.
        ServeTcpIT.frame = frame;
        edt(() -> {
            CommonResources.getSlaveSettingsData().addSlave((short) 1, false);
            Data.storeBlockRegs(new Register[] { ServeTcpIT.reg(0, "int16", 5, true) });
        });
        File dir = Files.createTempDirectory("log").toFile();
        LogPanel log = leaf(frame, LogPanel.class);
        edt(() -> {
            // doClick toggles each check box, so the result depends on the state each one has
            // before these clicks.
            log.logtoWin.doClick();
            log.logtoFile.doClick();
            log.logpath.setText(dir.getPath());
            log.logfile.setText("trace.log");
            log.lograwCB.doClick();
            Sim.find(log, javax.swing.JRadioButton.class,
                    b -> b.getText().equals(CommonResources.getGuiRes().getString("logiextwr"))).doClick();
        });
        click(log, "Apply");
        String trace = CommonResources.getGuiRes().getString("trace");
        edt(() -> Sim.find(frame, JToggleButton.class, b -> trace.equals(b.getText())).doClick());

        // A one-element holder for the socket that ServeMultiIT.serve and ServeMultiIT.stop share.
        Socket[] socket = new Socket[1];
        ModbusClient client = ServeMultiIT.serve(socket);
        Loopback.sendTo(client, 1, 3, 0, 0, 0, 1);
        Loopback.sendTo(client, 1, 6, 0, 0, 0, 9);
        ServeMultiIT.stop(socket);

        WindowLogger window = CommonResources.getModbusLogger();
        String text = onEdt(() -> window.getText());
        // The raw request is a Modbus TCP frame: transaction 1, protocol 0, length 6, unit 1,
        // function 3, address 0, quantity 1.
        assertTrue(text, text.contains("00 01 00 00 00 06 01 03 00 00 00 01"));
        assertTrue(text, text.contains("Slave 1, function 3"));
        assertTrue(text, text.contains("read holding register 0 = 5"));
        assertTrue(text, text.contains("wrote holding register 0 = 9"));
        // The file is read only after serving stopped, and it must hold the same interpreted write
        // as the window.
        String file = new String(Files.readAllBytes(new File(dir, "trace.log").toPath()));
        assertTrue(file, file.contains("wrote holding register 0 = 9"));

        // The menu item shows the logger's dialog, and Clear in that dialog must leave the
        // logger's text empty.
        Sim.menu(frame, "viewtrace_mi");
        java.awt.Window traceWindow = window.dialog;
        waitFor("trace window", () -> traceWindow.isShowing());
        click(traceWindow, "Clear");
        assertEquals("", onEdt(() -> window.getText()));
    }
}

/*
 * Drives the File menu of ModMultiSim through file choosers and checks the data afterwards. Setup
 * stores registers with statements on slaves 1 and 4, names slave 4, adds an environment register,
 * and sets the simulation name and a log path that holds XML special characters. The first test
 * saves, clears, reopens and compares, then opens a file that breaks the DTD and a missing file
 * and checks that nothing changed. The second test exports slave 1 to CSV, imports it again and
 * then tries two bad rows. Both tests read errors from the status bar text.
 */
package gui;

import static gui.Sim.chooseFile;
import static gui.Sim.edt;
import static gui.Sim.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import data.Data;
import data.EnvData;
import data.Register;
import data.SlaveSettings;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The File menu in ModMultiSim: save and open again, a failed open restoring the previous state,
 * and CSV export and import with a bad row refused.
 */
public class FilesIT {

    /**
     * The shared window, and the temporary directory for every saved file.
     */
    static FrontEnd frame;
    static File dir;

    /** The status bar's text, without its HTML; read on the event thread. */
    static String status(StatusBar bar) {
        // Tags become spaces and runs of white space shrink to one, so messages can be matched as
        // plain text.
        return bar.status.getText().replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ");
    }

    /**
     * Names the register "r" plus its address and, when a statement is given, stores its parsed
     * root and its text; a WarnException still yields a root from ExprParse.
     */
    static Register reg(int addr, String type, double val, String expr, short slave) throws Exception {
        Register r = ServeTcpIT.reg(addr, type, val, true);
        r.setName("r" + addr);
        if (expr != null) {
            try {
                r.setRoot(ValidApp.validRegExpr(expr, slave));
            } catch (error.WarnException e) {
                r.setRoot(parser.ExprParse.getRootNode());
            }
            r.setExpr(expr);
        }
        return r;
    }

    @BeforeClass
    public static void start() throws Exception {
        frame = Sim.start("ModMultiSim");
        dir = Files.createTempDirectory("sims").toFile();
        edt(() -> {
            SlaveSettings slaves = CommonResources.getSlaveSettingsData();
            slaves.addSlave((short) 1, false);
            // Register 0's statement refers to itself on slave 1; register 7 on slave 4 refers to
            // slave 1's address 0.
            Data.storeBlockRegs(new Register[] { reg(0, "int16", 5, "$0 + 1", (short) 1),
                reg(1, "float32", 2.5, null, (short) 1) });
            slaves.addSlave((short) 4, false);
            slaves.setNameForSlaveId("4", "Boiler");
            Data.storeBlockRegs(new Register[] { reg(7, "uint32", 70000, "$1$0 * 2", (short) 4) });
            Register env = ServeTcpIT.reg(-1, "int16", 3, false);
            env.setName("level");
            EnvData.addReg(env, false);
            CommonResources.getCommonSettingsData().setSimName("Plant");
            // The & and the angle brackets check that the path survives being written into the XML
            // and read back.
            CommonResources.getCommonSettingsData().setLogPath("/tmp/R&D <logs>");
        });
    }

    @Test
    public void savesAndOpensTheSameSimulation() throws Exception {
        File f = new File(dir, "plant.xml");
        chooseFile(frame, "filesave_mi", f);
        waitFor("saved", () -> f.length() > 0);
        edt(() -> {
            // Deleting the slaves and changing the log path make the effect of the reopen visible.
            CommonResources.getSlaveSettingsData().delAllSlaves();
            CommonResources.getCommonSettingsData().setLogPath("/tmp");
        });
        chooseFile(frame, "fileopen_mi", f);
        // Waits for both slaves to come back, then checks the name, value, statement, parsed root,
        // environment register and settings.
        waitFor("opened", () -> CommonResources.getSlaveSettingsData().getSlaveCount() == 2);
        assertEquals("Boiler", CommonResources.getSlaveSettingsData().getNameForSlaveId("4"));
        Register r = Data.getRegByAddrAndSlave(7, (short) 4);
        assertEquals(70000, r.getVal(), 0);
        assertEquals("$1$0 * 2", r.getExpr());
        assertNotNull(r.getRoot());
        assertEquals(2.5, Data.getRegByAddrAndSlave(1, (short) 1).getVal(), 0);
        assertEquals(3, EnvData.getRegByName("level").getVal(), 0);
        assertEquals("Plant", CommonResources.getCommonSettingsData().getSimName());
        assertEquals("/tmp/R&D <logs>", CommonResources.getCommonSettingsData().getLogPath());

        // A file that breaks the DTD is refused and the simulation stays as it was.
        File bad = new File(dir, "bad.xml");
        // Dropping the address element from register 7 breaks the DTD.
        Files.write(bad.toPath(), new String(Files.readAllBytes(f.toPath()))
                .replace("<addr>7</addr>", "").getBytes());
        chooseFile(frame, "fileopen_mi", bad);
        waitFor("error shown", () -> status(frame.getStatusBar()).contains("line"));
        // The message ends with the line number in brackets.
        assertTrue(status(frame.getStatusBar()).matches(".*, line \\[\\d+\\] \\] "));
        chooseFile(frame, "fileopen_mi", new File(dir, "none.xml"));
        waitFor("missing file", () -> status(frame.getStatusBar()).contains("Cannot open the file ["));
        // Neither failed open changed the loaded slaves or values.
        assertEquals(2, CommonResources.getSlaveSettingsData().getSlaveCount());
        assertEquals(70000, Data.getRegByAddrAndSlave(7, (short) 4).getVal(), 0);
    }

    @Test
    public void exportsAndImportsCsvRefusingABadRow() throws Exception {
        // Export writes the selected slave, here slave 1.
        edt(() -> CommonResources.getSlaveSettingsData().setSelectedSlaveId("1"));
        File csv = new File(dir, "regs.csv");
        chooseFile(frame, "fileexportcsv_mi", csv);
        waitFor("exported", () -> csv.length() > 0);
        String text = new String(Files.readAllBytes(csv.toPath()));
        assertTrue(text, text.contains("\"0\",\"r0\",\"int16\""));

        // With all registers deleted, the import alone must bring back both of them.
        edt(() -> Data.delAllRegs());
        chooseFile(frame, "fileimportcsv_mi", csv);
        waitFor("imported", () -> Data.getNumReg() == 2);
        assertEquals("$0 + 1", Data.getRegByAddrAndSlave(0, (short) 1).getExpr());

        File bad = new File(dir, "bad.csv");
        Files.write(bad.toPath(), (text + "\"9\",\"x\",\"int16\",\"10\",\"abc\",\"true\",\"\"\n").getBytes());
        chooseFile(frame, "fileimportcsv_mi", bad);
        waitFor("error shown", () -> status(frame.getStatusBar()).contains("aborted"));
        assertTrue(status(frame.getStatusBar()).contains("Line [ 4]"));
        // A row with a single value gives a count error instead.
        Files.write(bad.toPath(), (text + "\"9\"\n").getBytes());
        chooseFile(frame, "fileimportcsv_mi", bad);
        waitFor("count error", () -> status(frame.getStatusBar()).contains("[4]: Wrong number of values"));
        // Slave 1 still has its two addresses after both refused imports.
        assertEquals(2, Data.getAddressesForSlave((short) 1).length);
    }
}

/*
 * Runs ModMultiSim's simulation through its toolbar toggle. start runs once for the class and sets
 * a 0.05 cycle interval through the Preferences tree. The tests run in name order, so the
 * statements test sets up slave 1 first, and the example test then loads the tank example in its
 * place. runButton and stop act on the shared static frame, and values snapshots slave 1's
 * registers so a run can be detected by any change.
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
import data.EnvData;
import data.Register;

import javax.swing.JEditorPane;
import javax.swing.JToggleButton;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Running the simulation in ModMultiSim: statements of slave and environment registers evaluated
 * each cycle at the interval set in Preferences, a run-time error stopping the run, and the
 * an example loaded, with its help page, and run.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SimulationIT {

    static FrontEnd frame;

    static JToggleButton runButton() {
        return runButtonOf(frame);
    }

    /** The Run simulation toggle of the toolbar. */
    static JToggleButton runButtonOf(FrontEnd frame) {
        // The toggle is matched by its localized label from the GUI bundle key runsim.
        String text = CommonResources.getGuiRes().getString("runsim");
        return Sim.find(frame, JToggleButton.class, b -> text.equals(b.getText()));
    }

    /**
     * Clicking the selected toggle ends the run. The wait also requires the button to be enabled
     * and deselected again, so the next click starts a fresh run.
     */
    static void stop() throws Exception {
        edt(() -> runButton().doClick());
        waitFor("run stopped", () -> !CommonResources.getRuntimeData().isSimulating()
                && runButton().isEnabled() && !runButton().isSelected());
    }

    @BeforeClass
    public static void start() throws Exception {
        frame = Sim.start("ModMultiSim");
        EditCycleIntervalPanel interval = leaf(frame, EditCycleIntervalPanel.class);
        // The interval is typed as text and applied, and it must come back from the settings
        // exactly as 0.05.
        edt(() -> interval.cycleInterval.setText("0.05"));
        click(interval, "Apply");
        assertEquals(0.05, CommonResources.getCommonSettingsData().getCycleTime(), 0);
    }

    @Test
    public void evaluatesStatementsEachCycleUntilStopped() throws Exception {
        edt(() -> {
            CommonResources.getSlaveSettingsData().addSlave((short) 1, false);
            // Register 0 counts up by its own expression. Register 1 is a constant 4. Register 2
            // divides 10 by their difference, so the run must fail once the counter reaches
            // register 1's value.
            Data.storeBlockRegs(new Register[] { FilesIT.reg(0, "int16", 0, "$0 + 1", (short) 1),
                FilesIT.reg(1, "int16", 4, null, (short) 1),
                FilesIT.reg(2, "int16", 0, "10 / ($1 - $0)", (short) 1) });
            // An environment register at address -1, named twice, gets both the tree parsed by
            // ValidApp.validRegExpr and the same expression text.
            Register env = ServeTcpIT.reg(-1, "int16", 0, false);
            env.setName("twice");
            env.setRoot(ValidApp.validRegExpr("$1$0 * 2", (short) 0));
            env.setExpr("$1$0 * 2");
            EnvData.addReg(env, false);
        });
        edt(() -> runButton().doClick());
        // Lookups can throw before the run has filled values, so an exception counts as not yet.
        // At least two cycles must update both register 0 and the environment register.
        waitFor("cycles", () -> {
            try {
                return Data.getRegByAddrAndSlave(0, (short) 1).getVal() >= 2
                        && EnvData.getRegByName("twice").getVal() >= 2;
            } catch (Exception e) {
                return false;
            }
        });
        // $1 - $0 reaches 0 in the fifth cycle: the division stops the run with a message,
        // after $0 has taken its value of that cycle.
        waitFor("run stopped by the error", () -> !CommonResources.getRuntimeData().isSimulating());
        // The status bar is set apart from the run's end, so the message is polled. It must name
        // register [2] as the one that failed.
        waitFor("message", () -> FilesIT.status(frame.getStatusBar()).contains("by zero"));
        assertTrue(FilesIT.status(frame.getStatusBar()).contains("register [2]:"));
        assertEquals(5, Data.getRegByAddrAndSlave(0, (short) 1).getVal(), 0);
        // An error must leave the toggle in the same enabled, deselected state that stop waits
        // for.
        assertTrue(onEdt(() -> runButton().isEnabled() && !runButton().isSelected()));
    }

    @Test
    public void loadsAndRunsAnExampleWithItsHelpPage() throws Exception {
        // Sim.answer clicks the simsopen_mi item later on the event thread, because the option
        // pane blocks, and picks the label of key sim_tank.
        String label = CommonResources.getGuiRes().getString("sim_tank");
        Sim.answer(() -> Sim.menuItem(frame, "simsopen_mi").doClick(), label);
        // Loading must replace the earlier setup, leaving a single slave and the settings file
        // name sim_tank.xml.
        waitFor("tank loaded", () -> CommonResources.getSlaveSettingsData().getSlaveCount() == 1
                && CommonResources.getCommonSettingsData().getSetsFilename().equals("sim_tank.xml"));
        HelpDialog help = CommonResources.getHelp();
        JEditorPane page = Sim.find(help, JEditorPane.class, p -> true);
        // The help dialog loads its page apart from the load, so showing and the page URL are
        // polled.
        waitFor("tank help", () -> help.isShowing() && page.getPage() != null
                && page.getPage().toString().endsWith("docs/tank.html"));
        // Takes a snapshot before the run; any changed value proves that cycles are running, and
        // stop then ends the run.
        double[] before = values();
        edt(() -> runButton().doClick());
        waitFor("tank running", () -> !java.util.Arrays.equals(before, values()));
        stop();
    }

    /**
     * Reads every address of slave 1 in the order getAddressesForSlave gives, and wraps checked
     * lookup errors so the method can be used inside waitFor's condition.
     */
    static double[] values() {
        int[] addrs = Data.getAddressesForSlave((short) 1);
        double[] v = new double[addrs.length];
        for (int i = 0; i < addrs.length; i++) {
            try {
                v[i] = Data.getRegByAddrAndSlave(addrs[i], (short) 1).getVal();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return v;
    }
}

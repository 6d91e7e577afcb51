/*
 * Starts ModMultiSim and checks its title and that its environment table is shown, then adds
 * slaves through the Add Slave panel. Slave 3 is added before slave 1 to show tabs sorted by id,
 * slave 3 is added again to rename it, and a new id with a 33-character name must be refused.
 */
package gui;

import static gui.Sim.click;
import static gui.Sim.edt;
import static gui.Sim.leaf;
import static gui.Sim.onEdt;
import static gui.Sim.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * ModMultiSim from its own start: the environment table, and named slaves added (and renamed)
 * through Preferences, each with its own tab.
 */
public class ModMultiSimStartIT {

    /**
     * Types the id, fires the id field's action as Enter would, then types the name and clicks
     * Add; other tests reuse this helper.
     */
    static void addSlave(FrontEnd frame, String id, String name) throws Exception {
        AddSlavePanel panel = leaf(frame, AddSlavePanel.class);
        edt(() -> {
            panel.ifocusTF.setText(id);
            panel.ifocusTF.postActionEvent();
            panel.nameTF.setText(name);
        });
        click(panel, "Add");
    }

    @Test
    public void startsWithEnvironmentTableAndAddsNamedSlaves() throws Exception {
        FrontEnd frame = Sim.start("ModMultiSim");
        assertEquals("ModMultiSim - Modbus slave simulator", frame.getTitle());
        assertNotNull(FrontEnd.getEnvTable());
        assertTrue(onEdt(() -> FrontEnd.getEnvTable().isShowing()));

        addSlave(frame, "3", "Pump");
        addSlave(frame, "1", "Tank");
        waitFor("two tabs", () -> frame.getContentPane() != null
                && CommonResources.getSlaveSettingsData().getSlaveCount() == 2);
        javax.swing.JTabbedPane tabs = Sim.find(frame, javax.swing.JTabbedPane.class, t -> true);
        // Slave 1, though added second, takes the first tab.
        waitFor("tabs in id order", () -> tabs.getTabCount() == 2 && tabs.getTitleAt(0).equals("1"));
        assertEquals("Pump", CommonResources.getSlaveSettingsData().getNameForSlaveId("3"));

        // An existing id with a new name renames that slave without adding a slave or a tab.
        addSlave(frame, "3", "Valve");
        waitFor("renamed", () -> "Valve".equals(CommonResources.getSlaveSettingsData().getNameForSlaveId("3")));
        assertEquals(2, CommonResources.getSlaveSettingsData().getSlaveCount());

        // A name over 30 characters is refused, and the new id is not added.
        addSlave(frame, "5", "A name that is longer than thirty");
        AddSlavePanel panel = leaf(frame, AddSlavePanel.class);
        // The refusal appears on the panel's own status bar.
        waitFor("refused", () -> FilesIT.status(panel.statusBar).contains("Text too long"));
        assertEquals(2, CommonResources.getSlaveSettingsData().getSlaveCount());
    }
}

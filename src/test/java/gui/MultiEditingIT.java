/*
 * Starts ModMultiSim with two slaves and follows one path through the editing panels. Choosing a
 * tab sets the selected slave and the Add Register panel's slave choice. Two environment registers
 * are added; one is edited in the table and the other given a statement. They are then deleted
 * singly and all at once, and finally all slaves are deleted together with their tabs.
 */
package gui;

import static gui.Sim.click;
import static gui.Sim.edt;
import static gui.Sim.leaf;
import static gui.Sim.onEdt;
import static gui.Sim.waitFor;
import static org.junit.Assert.assertEquals;

import data.EnvData;
import data.SlaveSettings;

import javax.swing.JTabbedPane;

import org.junit.Test;

/**
 * ModMultiSim editing: choosing a tab selects its slave, the environment-register panels and
 * table, and deleting all slaves.
 */
public class MultiEditingIT {

    @Test
    public void selectsByTabEditsEnvironmentRegistersAndDeletesAllSlaves() throws Exception {
        FrontEnd frame = Sim.start("ModMultiSim");
        ModMultiSimStartIT.addSlave(frame, "1", "Tank");
        ModMultiSimStartIT.addSlave(frame, "2", "Pump");
        JTabbedPane tabs = Sim.find(frame, JTabbedPane.class, t -> true);
        waitFor("tabs", () -> tabs.getTabCount() == 2);
        edt(() -> tabs.setSelectedIndex(0));
        // Tab 0 holds slave 1 and tab 1 holds slave 2, since tabs are ordered by id.
        waitFor("slave 1 selected", () -> SlaveSettings.getSelectedSlaveId() == 1);
        edt(() -> tabs.setSelectedIndex(1));
        waitFor("slave 2 selected", () -> SlaveSettings.getSelectedSlaveId() == 2);
        AddRegPanel addReg = leaf(frame, AddRegPanel.class);
        assertEquals("2", onEdt(() -> addReg.slaves.getSelectedItem()));

        AddEnvRegPanel addEnv = leaf(frame, AddEnvRegPanel.class);
        for (String name : new String[] { "alpha", "beta" }) {
            edt(() -> {
                addEnv.nameTF.setText(name);
                addEnv.valTF.setText("3");
            });
            click(addEnv, "Add");
        }
        waitFor("environment registers", () -> FrontEnd.getEnvTable().getRowCount() == 2);
        // Row 0, column 1 is alpha's value, and setting "8" there updates the register itself.
        edt(() -> FrontEnd.getEnvTable().setValueAt("8", 0, 1));
        assertEquals(8, EnvData.getRegByName("alpha").getVal(), 0);

        EditEnvRegStatementPanel stat = leaf(frame, EditEnvRegStatementPanel.class);
        edt(() -> {
            stat.regsCombo.setSelectedItem("beta");
            stat.exprTA.setText("alpha * 2");
        });
        click(stat, "Apply");
        // getRegByName is called inside try because it declares an exception; any exception counts
        // as not done yet.
        waitFor("statement", () -> {
            try {
                return "alpha * 2".equals(EnvData.getRegByName("beta").getExpr());
            } catch (Exception e) {
                return false;
            }
        });

        DeleteEnvRegisterPanel del = leaf(frame, DeleteEnvRegisterPanel.class);
        edt(() -> del.regsCombo.setSelectedItem("alpha"));
        click(del, "Delete");
        waitFor("one left", () -> FrontEnd.getEnvTable().getRowCount() == 1);
        // This clears the remaining register, beta.
        click(leaf(frame, DeleteAllEnvRegistersPanel.class), "Delete");
        waitFor("none left", () -> FrontEnd.getEnvTable().getRowCount() == 0);

        click(leaf(frame, DeleteAllSlavesPanel.class), "Delete");
        // The tabs must go along with the slaves.
        waitFor("no slaves", () -> CommonResources.getSlaveSettingsData().getSlaveCount() == 0
                && tabs.getTabCount() == 0);
    }
}

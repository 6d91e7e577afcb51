/*
 * Starts ModSim once for all tests and checks its window: the title, four menus, each of three
 * commands on two buttons, a tab pane, no environment table and an open Preferences window. It
 * then adds slave 7 and a block of registers through the Preferences panels, with a zero quantity
 * and a reused address both refused. It also checks that an environment name in a statement is
 * refused in ModSim.
 */
package gui;

import static gui.Sim.click;
import static gui.Sim.edt;
import static gui.Sim.find;
import static gui.Sim.leaf;
import static gui.Sim.onEdt;
import static gui.Sim.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import data.Data;
import data.Register;


import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ModSim from its own start: the main window, and adding a slave and a block of registers through
 * Preferences.
 */
public class ModSimStartIT {

    static FrontEnd frame;

    @BeforeClass
    public static void start() throws Exception {
        frame = Sim.start();
    }

    @Test
    public void startsWithMenusToolbarTabsAndStatusBar() throws Exception {
        assertTrue(onEdt(() -> frame.isShowing()));
        assertEquals("ModSim - Modbus slave simulator", frame.getTitle());
        assertEquals(4, (int) onEdt(() -> frame.getJMenuBar().getMenuCount()));
        // Each command's label from the GUI resources must appear on exactly two buttons.
        for (String key : new String[] { "trace", "runsim", "servem" }) {
            String text = CommonResources.getGuiRes().getString(key);
            assertEquals(2, Sim.all(frame, javax.swing.AbstractButton.class).stream()
                    .filter(b -> text.equals(b.getText())).count());
        }
        assertNotNull(onEdt(() -> find(frame, javax.swing.JTabbedPane.class, t -> true)));
        // ModSim has no environment table.
        assertNull(FrontEnd.getEnvTable());
        java.awt.Window pref = Sim.preferences(frame);
        assertTrue(onEdt(() -> pref.isShowing()));
    }

    @Test
    public void addsASlaveAndABlockOfRegisters() throws Exception {
        AddSlavePanel addSlave = leaf(frame, AddSlavePanel.class);
        edt(() -> addSlave.ifocusTF.setText("7"));
        click(addSlave, "Add");
        waitFor("slave 7", () -> CommonResources.getSlaveSettingsData().isSlaveId((short) 7));
        assertNotNull(onEdt(() -> FrontEnd.getAModel((short) 7)));

        AddRegPanel addReg = leaf(frame, AddRegPanel.class);
        edt(() -> {
            addReg.addrTF.setText("10");
            // A quantity of 0 is refused with a Quantity message and adds nothing.
            addReg.qtyTF.setText("0");
        });
        click(addReg, "Add");
        assertTrue(onEdt(() -> FilesIT.status(addReg.statusBar)).contains("Quantity:"));
        assertEquals(0, Data.getNumReg());
        // Three registers from address 10 fill addresses 10, 11 and 12, each with the same name,
        // value, write flag and statement, which is why address 12 is checked.
        edt(() -> {
            addReg.qtyTF.setText("3");
            addReg.nameTF.setText("temp");
            addReg.valTF.setText("21");
            addReg.writeableCB.setSelected(true);
            addReg.exprTA.setText("$this + 1");
        });
        click(addReg, "Add");
        waitFor("registers", () -> Data.getNumReg() == 3);
        Register r = Data.getRegByAddrAndSlave(12, (short) 7);
        assertEquals("temp", r.getName());
        assertEquals(21.0, r.getVal(), 0);
        assertTrue(r.isWriteable());
        assertEquals("$this + 1", r.getExpr());
        assertNotNull(r.getRoot());
        // The slave's table model shows one row per register.
        assertEquals(3, (int) onEdt(() -> FrontEnd.getAModel((short) 7).getRowCount()));
        edt(() -> {
            // Address 10 is now taken, so adding one register there is refused with the address in
            // the message.
            addReg.addrTF.setText("10");
            addReg.qtyTF.setText("1");
        });
        click(addReg, "Add");
        assertTrue(onEdt(() -> FilesIT.status(addReg.statusBar)).contains("address [10]"));
    }

    @Test
    public void refusesEnvironmentNamesInModSim() throws Exception {
        try {
            // level is an environment name, which only ModMultiSim accepts.
            ValidApp.validRegExpr("level + 1", (short) 7);
            throw new AssertionError("accepted");
        } catch (error.ValidException e) {
            assertTrue(e.getMessage().contains("ModMultiSim only"));
        }
    }
}

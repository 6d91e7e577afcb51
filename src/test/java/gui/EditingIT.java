/*
 * Drives the simulator's main window through its Swing panels and checks the results in the data
 * layer. One slave, id 1, is added once for the class. The tests then edit register cells, open
 * the statement editor, delete registers and the slave, and rename the simulation. All tests share
 * the frame and slave 1, so the test that deletes the slave adds it back before it ends.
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

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Editing in ModSim: the slave table, the statement panel opened from the Statement cell, the
 * delete panels and the simulation name.
 */
public class EditingIT {

    /**
     * Shared by all tests and set once in start, so every edit a test makes is still there in the
     * tests that run after it.
     */
    static FrontEnd frame;

    @BeforeClass
    public static void start() throws Exception {
        frame = Sim.start();
        AddSlavePanel add = leaf(frame, AddSlavePanel.class);
        edt(() -> add.ifocusTF.setText("1"));
        click(add, "Add");
        // The slave is added asynchronously, so the test waits until the settings report the slave
        // rather than assuming it exists.
        waitFor("slave", () -> CommonResources.getSlaveSettingsData().getSlaveCount() == 1);
    }

    static void addRegisters(int first, int qty) throws Exception {
        AddRegPanel addReg = leaf(frame, AddRegPanel.class);
        edt(() -> {
            addReg.addrTF.setText(String.valueOf(first));
            addReg.qtyTF.setText(String.valueOf(qty));
        });
        click(addReg, "Add");
        // The wait is for at least qty addresses, because registers left by another test may
        // already be on slave 1.
        waitFor("registers", () -> Data.getAddressesForSlave((short) 1).length >= qty);
    }

    @Test
    public void editsRegistersInTheSlaveTable() throws Exception {
        addRegisters(100, 1);
        JTable table = FrontEnd.getATable((short) 1);
        // Register 100 is located by its row index, which is looked up on the event thread.
        int row = onEdt(() -> ((ATable) table).getIndexForRegAddress(100));
        edt(() -> {
            table.setValueAt("flow", row, 1);
            table.setValueAt("uint16", row, 3);
            // Column 4 is set to "16" before the value in column 2, so "ff" is read as hexadecimal
            // and stored as 255.
            table.setValueAt("16", row, 4);
            table.setValueAt("ff", row, 2);
            table.setValueAt(Boolean.TRUE, row, 5);
        });
        Register r = Data.getRegByAddrAndSlave(100, (short) 1);
        assertEquals("flow", r.getName());
        assertEquals("uint16", r.getType());
        assertEquals(255, r.getVal(), 0);
        assertTrue(r.isWriteable());
        // The cell shows the value in the radix that was set, so a hex string is compared in
        // either letter case.
        assertEquals("FF", String.valueOf(table.getValueAt(row, 2)).toUpperCase());

        // While the simulation runs only the value (and a uint's radix) can change.
        edt(() -> SimulationIT.runButtonOf(frame).doClick());
        // Running the simulation locks the name column but leaves the value editable; a second
        // click stops it and unlocks the column.
        waitFor("running", () -> !table.isCellEditable(row, 1));
        assertTrue(onEdt(() -> table.isCellEditable(row, 2)));
        edt(() -> SimulationIT.runButtonOf(frame).doClick());
        waitFor("stopped", () -> table.isCellEditable(row, 1));

        // The Statement cell opens the statement panel.
        edt(() -> {
            table.changeSelection(row, 6, false, false);
            // The Statement column's editor is a button; clicking it opens the preferences dialog,
            // whose tree then selects the statement panel.
            table.editCellAt(row, 6);
            ((JButton) table.getEditorComponent()).doClick();
        });
        JTree tree = onEdt(() -> Sim.all(frame.cRes.getEditPref().getDialog(), JTree.class).get(0));
        waitFor("statement panel", () -> ((DefaultMutableTreeNode) tree.getLastSelectedPathComponent())
                .getUserObject() instanceof EditRegStatementPanel);
        EditRegStatementPanel stat = leaf(frame, EditRegStatementPanel.class);
        edt(() -> stat.exprTA.setText("$this + 2"));
        click(stat, "Apply");
        // r was fetched before the edit, so this checks that the same Register object gets both
        // the expression and the expression flag.
        waitFor("statement", () -> "$this + 2".equals(r.getExpr()) && r.isExpr());
    }

    @Test
    public void deletesRegistersAndTheSlave() throws Exception {
        addRegisters(200, 3);
        DeleteRegisterPanel del = leaf(frame, DeleteRegisterPanel.class);
        // 201 is picked by its text in the combo box. Deleting it is confirmed when a lookup of
        // 201 throws, while 200 is still there.
        edt(() -> del.regsCombo.setSelectedItem("201"));
        click(del, "Delete");
        waitFor("deleted", () -> {
            try {
                Data.getRegByAddrAndSlave(201, (short) 1);
                return false;
            } catch (Exception e) {
                return true;
            }
        });
        assertEquals(200, Data.getRegByAddrAndSlave(200, (short) 1).getAddress());

        DeleteAllRegistersPanel delAll = leaf(frame, DeleteAllRegistersPanel.class);
        click(delAll, "Delete");
        waitFor("all deleted", () -> Data.getAddressesForSlave((short) 1).length == 0);

        DeleteSlavePanel delSlave = leaf(frame, DeleteSlavePanel.class);
        click(delSlave, "Delete");
        waitFor("slave deleted", () -> CommonResources.getSlaveSettingsData().getSlaveCount() == 0);
        assertEquals(0, (int) onEdt(() -> Sim.find(frame, javax.swing.JTabbedPane.class, t -> true).getTabCount()));
        // Adding slave 1 again leaves the shared frame in the state that the other tests expect.
        start();
    }

    @Test
    public void namesTheSimulationAndTheTitlesFollow() throws Exception {
        EditSimNamePanel name = leaf(frame, EditSimNamePanel.class);
        edt(() -> name.simName.setText("Boiler house"));
        click(name, "Apply");
        // The name is checked at once after Apply, but the border title changes later and needs a
        // wait.
        assertEquals("Boiler house", CommonResources.getCommonSettingsData().getSimName());
        waitFor("title", () -> ((TitledBorder) frame.bottomPanel.getBorder()).getTitle()
                .startsWith("Boiler house"));
    }
}

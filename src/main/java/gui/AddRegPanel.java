/*
 * Collects a start address, a quantity and one set of register properties, checks them through
 * ValidApp, and stores that many registers at consecutive addresses with Data.storeBlockRegs. The
 * constructor builds the form and wires Apply to EditActionListener. It also subscribes to the
 * slave settings and the run state, so the panel is usable only while slaves exist. isEntry serves
 * every enable path: it decides whether Apply may be pressed (a non-blank address) and whether the
 * radix combo is usable for the chosen type. After a successful store the fields return to the
 * defaults the form starts with.
 */
package gui;

import data.Data;
import data.Register;
import data.SlaveSettings;

import error.EntryFieldException;
import error.WarnException;

import misanix.MyListPropertyChangeListener;
import misanix.PRunPropertyChangeListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.EventListener;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Panel for adding a block of registers to a slave: start address, quantity and the properties
 * every register of the block gets. The block is stored through Data.storeBlockRegs.
 */
public class AddRegPanel extends EditSlavesD.LeafSubPanel {

    JComboBox   slaves;
    JTextField  addrTF;
    JTextField  qtyTF;
    JTextField  nameTF;
    JTextField  valTF;
    JComboBox   typeCombo;
    JComboBox   radixCombo;
    JCheckBox   writeableCB;
    JTextArea   exprTA;

    JLabel slavesLabel;
    JLabel addrLabel;
    JLabel qtyLabel;
    JLabel nameLabel;
    JLabel valLabel;
    JLabel typeLabel;
    JLabel radixLabel;
    JLabel writeableLabel;
    JLabel exprLabel;

    /**
     * Width and height for the short fields and combos; bigcomboSize is the wider size, used for
     * the register name and the type combo.
     */
    Dimension comboSize    = new Dimension(100, 18);
    Dimension bigcomboSize = new Dimension(140, 18);

    String helpResource = "addreg.html";
    ActionListener addAL;

    //
    // Constructor
    //
    AddRegPanel(JFrame f, String panelName, String instType, Window parent, CommonResources cRes) {

        super(panelName, instType, parent, cRes);

        // getApplyActionListener returns this same listener object, so the Apply button and any
        // caller of that method run one store path.
        addAL = new EditActionListener();
        buttonPanel.setApplyListener(addAL);
        JPanel save = GuiFactory.createPanel();
        save.setLayout(new BoxLayout(save, BoxLayout.Y_AXIS));
        save.add(createAddRegPanel());

        add(save, BorderLayout.NORTH);
        add(buttonPanel, BorderLayout.CENTER);
        add(statusBar,   BorderLayout.SOUTH);

        setName("panel");
        SlaveSettings slaveSetsData = CommonResources.getSlaveSettingsData();
        // The panel starts enabled only when getModelNumber() is above zero; this class's override
        // ignores the second argument.
        setPanelEnabled(slaveSetsData.getModelNumber() > 0, 0);

        // The slave combo follows the slave list; the panel follows the run state.
        slaveSetsData.addPropertyChangeListener(new MyListPropertyChangeListener(this, slaves,
                cRes, slaveSetsData));
        CommonResources.getRuntimeData()
                .addPropertyChangeListener(new PRunPropertyChangeListener(this, slaveSetsData, cRes));
    }

    //
    // Create JPanel contain text fields and other GUI
    // elements to add registers.
    //
    JPanel createAddRegPanel() {

        JPanel addRegPanel = new JPanel();
        GridBagLayout layout = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        addRegPanel.setLayout(layout);
        // One document listener serves every text field and the statement area, so an edit in any
        // of them reaches tfDocListen.
        EventListener[] docListen = new EventListener[] {tfDocListen};

        slavesLabel = new JLabel(guiRes.getString("slaveid_lab"));
        slaves = GuiFactory.createCombo("slaves", null, GuiFactory.UNDEF, null, slavesLabel,
                guiRes.getString("seledit_tp"), KeyEvent.VK_S, null);
        slaves.setPreferredSize(comboSize);
        slaves.addActionListener(new ComboListener(this, slaves, cRes.getSlaveSettingsData(), statusBar));

        addrLabel = new JLabel(guiRes.getString("regaddr_lab"));
        addrTF = GuiFactory.createTextField(GuiFactory.UNDEF, "", addrLabel, guiRes.getString("addrreg_tp"), KeyEvent.VK_A, docListen);
        addrTF.setPreferredSize(comboSize);

        qtyLabel = new JLabel(guiRes.getString("reg_qty"));
        qtyTF = GuiFactory.createTextField(GuiFactory.UNDEF, "1", qtyLabel, guiRes.getString("qtyreg_tp"), KeyEvent.VK_Q, docListen);
        qtyTF.setPreferredSize(comboSize);

        nameLabel = new JLabel(guiRes.getString("reg_name"));
        nameTF = GuiFactory.createTextField(GuiFactory.UNDEF, null, nameLabel, guiRes.getString("nameprop_tp"), KeyEvent.VK_N, docListen);
        nameTF.setPreferredSize(bigcomboSize);

        valLabel = new JLabel(guiRes.getString("reg_val"));
        valTF = GuiFactory.createTextField(GuiFactory.UNDEF, "0", valLabel, guiRes.getString("valprop_tp"), KeyEvent.VK_V, docListen);
        valTF.setPreferredSize(comboSize);

        // Index 3 starts the type combo on reg_int16.
        typeLabel = new JLabel(guiRes.getString("reg_type"));
        typeCombo = GuiFactory.createCombo("types",
                                     new String[] { guiRes.getString("reg_int1"),
                                     guiRes.getString("reg_uint16"),
                                     guiRes.getString("reg_uint32"),
                                     guiRes.getString("reg_int16"),
                                     guiRes.getString("reg_int32"),
                                     guiRes.getString("reg_float32"),
                                     guiRes.getString("reg_float64") },
                                     3, null, typeLabel, guiRes.getString("typereg_tp"), KeyEvent.VK_T, new EventListener[] {tfListen});
        typeCombo.setPreferredSize(bigcomboSize);

        radixLabel = new JLabel(guiRes.getString("reg_radix"));
        radixCombo = GuiFactory.createCombo("radixes",
                                     new String[] { guiRes.getString("radix2"),
                                     guiRes.getString("radix8"),
                                     guiRes.getString("radix10"),
                                     guiRes.getString("radix16") },
                                     2, Boolean.FALSE, radixLabel, guiRes.getString("radixreg_tp"), KeyEvent.VK_R, new EventListener[] {tfListen});
        radixCombo.setPreferredSize(comboSize);
        // Starts disabled because the initial type, index 3, is one of the types that isEntry
        // locks to radix 10.
        radixCombo.setEnabled(false);

        writeableLabel = new JLabel(guiRes.getString("reg_rw"));
        writeableCB = GuiFactory.createCheckBox(Boolean.FALSE, "", writeableLabel,
                guiRes.getString("rwreg_tp"), KeyEvent.VK_W, new EventListener[] {tfListen});

        exprLabel = new JLabel(guiRes.getString("reg_stat"));
        exprLabel.setDisplayedMnemonic(KeyEvent.VK_E);
        // Five rows of thirty columns, wrapping at word boundaries; the scroll pane below always
        // shows its vertical bar.
        exprTA = new JTextArea("", 5, 30);
        exprTA.setLineWrap(true);
        exprTA.setWrapStyleWord(true);
        exprTA.getDocument().addDocumentListener(tfDocListen);
        exprLabel.setLabelFor(exprTA);
        exprTA.setToolTipText(guiRes.getString("exprreg_tp"));
        JScrollPane scroller = new JScrollPane(exprTA);
        scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        Insets labelInsets = new Insets(5, 20, 1, 1);
        Insets fieldInsets = new Insets(5, 0, 1, 1);
        // Four rows of label/field pairs. Even columns hold labels and get the 20-pixel left
        // inset, and odd columns hold fields, so writeableLabel at column 2 is indented like
        // slavesLabel at column 0.
        JComponent[][] grid = {
            { slavesLabel, slaves, writeableLabel, writeableCB },
            { addrLabel, addrTF, qtyLabel, qtyTF },
            { nameLabel, nameTF, valLabel, valTF },
            { typeLabel, typeCombo, radixLabel, radixCombo } };
        for (int row = 0; row < grid.length; row++) {
            for (int col = 0; col < 4; col++) {
                GuiFactory.makeConstraints(c, col, row, 0, 1, 1, 0.0, 0.0, 5, 5,
                        col % 2 == 0 ? labelInsets : fieldInsets);
                layout.setConstraints(grid[row][col], c);
                addRegPanel.add(grid[row][col]);
            }
        }
        // Row 4 follows the four grid rows and holds the statement label and area; the scroll pane
        // starts at column 1 and is passed 3 where each grid cell is passed 1.
        GuiFactory.makeConstraints(c, 0, 4, 0, 1, 1, 0.0, 0.5, 5, 5, labelInsets);
        layout.setConstraints(exprLabel, c);
        GuiFactory.makeConstraints(c, 1, 4, 0, 3, 1, 0, 0.5, 5, 5, fieldInsets);
        layout.setConstraints(scroller, c);
        addRegPanel.add(exprLabel);
        addRegPanel.add(scroller);

        return addRegPanel;
    }

    @Override
    public String getHelpResource() {
        return helpResource;
    }

    @Override
    public ActionListener getApplyActionListener() {
        return addAL;
    }

    //
    // Resets the GUI fields to their defaults.
    //
    @Override
    public void resetFields() {
        // Restores the values the form is built with: quantity 1, value 0, type index 3 and radix
        // index 2, disabled to match that type; with the address blank, Apply is switched off.
        addrTF.setText("");
        qtyTF.setText("1");
        nameTF.setText("");
        valTF.setText("0");
        exprTA.setText("");
        writeableCB.setSelected(false);
        typeCombo.setSelectedIndex(3);
        radixCombo.setSelectedIndex(2);
        radixCombo.setEnabled(false);
        buttonPanel.setEnabled(ButtonPanel.APPLY, false);
    }

    @Override
    public void setPanelEnabled(boolean enable, int n) {
        panelFields(enable);
    }

    @Override
    public void setPanelEnabled(boolean enable, JComponent o) {
        panelFields(enable);
    }

    //
    // The slave combo is enabled only in ModMultiSim, where there is more than one slave.
    //
    private void panelFields(boolean enable) {
        // radixCombo is left out because whether it is usable depends on the selected type.
        JComponent[] fields = { addrLabel, addrTF, qtyLabel, qtyTF, nameLabel, nameTF, valLabel,
            valTF, typeLabel, typeCombo, radixLabel, writeableLabel, writeableCB, exprLabel, exprTA };
        for (JComponent field : fields) {
            field.setEnabled(enable);
        }
        slaves.setEnabled(enable && CommonResources.getMultiFlag());
        slavesLabel.setEnabled(enable && CommonResources.getMultiFlag());
        // When enabling, isEntry decides the radix combo and its result is discarded, so Apply is
        // not changed here; when disabling, the radix combo is always turned off.
        if (enable) {
            isEntry();
        } else {
            radixCombo.setEnabled(false);
        }
    }

    @Override
    public void enableApplyButtonUnlessNeedRegOrEntry() {
        enableApplyButtonIfNew();
    }

    @Override
    public void enableApplyIfNew() {
        enableApplyButtonIfNew();
        // After Apply is recomputed, this panel's status bar is cleared, so an earlier message
        // does not stay after a new edit.
        statusBar.clear();
    }

    //
    // Apply needs a start address; the panel is enabled only while there is a slave to add to.
    //
    @Override
    public void enableApplyButtonIfNew() {
        // Blank input counts as no entry: an address of only spaces leaves Apply off, because
        // isEntry trims before testing.
        buttonPanel.setEnabled(ButtonPanel.APPLY, isEntry());
    }

    //
    // True when a start address has been entered. Also enables the radix combo only for the
    // types whose radix can be chosen, as AddEnvRegPanel does.
    //
    private boolean isEntry() {
        Object type = typeCombo.getSelectedItem();
        // Of the combo's items, only uint16 and uint32 reach the else branch, and they get the
        // radix combo only while the type combo itself is enabled, so a disabled panel never turns
        // it back on.
        if (type.equals(guiRes.getString("reg_float32")) ||
            type.equals(guiRes.getString("reg_float64")) ||
            type.equals(guiRes.getString("reg_int16")) ||
            type.equals(guiRes.getString("reg_int32")) ||
            type.equals(guiRes.getString("reg_int1")))
        {
            // Index 2 is radix10, so switching to a locked type also discards any radix chosen
            // earlier.
            radixCombo.setSelectedIndex(2);
            radixCombo.setEnabled(false);
        }
        else radixCombo.setEnabled(typeCombo.isEnabled());
        // Only checks that the address is not blank; ValidApp.getRegAddr decides on Apply whether
        // it is a valid address.
        return !addrTF.getText().trim().equals("");
    }

    class EditActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {
            String warning = "";
            // The slave is taken from the current selection held by SlaveSettings, not read from
            // the slaves combo here.
            short slave = SlaveSettings.getSelectedSlaveId();
            Register reg = new Register();

            // Each ValidApp call reports its own error to statusBar, so a false or negative result
            // simply returns and the fields stay as typed for correction. The address is read
            // first because the range check and the block loop both need it.
            if (!ValidApp.getRegAddr(addrTF.getText().trim(), statusBar, reg)) return;
            int qty = ValidApp.getRegQty(qtyTF.getText().trim(), statusBar);
            if (qty < 0) return;
            // The sum is done in long so a large address plus quantity cannot wrap around int.
            // Example: an address of REG_ADDR_MAX - 1 with quantity 3 ends at REG_ADDR_MAX + 1 and
            // is refused, while quantity 2 ends at REG_ADDR_MAX and passes.
            if ((long) reg.getAddress() + qty - 1 > ValidApp.REG_ADDR_MAX) {
                statusBar.setEMessage(exRes.getString("qty:") + exRes.getString("num_range")
                        + ValidApp.REG_ADDR_MIN + " - " + ValidApp.REG_ADDR_MAX);
                return;
            }
            reg.setName(nameTF.getText().trim());
            reg.setType((String) typeCombo.getSelectedItem());
            // The types with a fixed radix always store radix "10", as AddEnvRegPanel does.
            if (radixCombo.isEnabled()) reg.setRadix((String) radixCombo.getSelectedItem());
            else reg.setRadix("10");
            // Type and radix are already set on reg when this call receives it.
            if (!ValidApp.getRegVal(valTF.getText().trim(), statusBar, reg, true)) return;
            reg.setWriteable(writeableCB.isSelected());
            // A WarnException does not stop Apply: its message is kept, the block is still stored,
            // and the warning is shown at the end.
            try {
                if (!ValidApp.getRegExpr(exprTA.getText().trim(), statusBar, slave, reg)) return;
            } catch (WarnException we) {
                warning = we.getMessage();
            }

            // Every register of the block gets the same properties at consecutive addresses.
            Register[] regs = new Register[qty];
            // Example: start address 100 and quantity 3 give registers at 100, 101 and 102. Each
            // is a new Register given reg's name, type, radix, value, writeable flag, root and
            // expression.
            for (int i = 0; i < qty; i++) {
                regs[i] = new Register();
                regs[i].setAddress(reg.getAddress() + i);
                regs[i].setName(reg.getName());
                regs[i].setType(reg.getType());
                regs[i].setRadix(reg.getRadix());
                regs[i].setVal(reg.getVal());
                regs[i].setWriteable(reg.isWriteable());
                regs[i].setRoot(reg.getRoot());
                regs[i].setExpr(reg.getExpr());
            }
            try {
                // On an EntryFieldException the store's message is shown and nothing is reset, so
                // the user can correct the block.
                Data.storeBlockRegs(regs);
            } catch (EntryFieldException efe) {
                statusBar.setEMessage(efe.getMessage());
                return;
            }
            // resetFields does not touch statusBar, so the warning set afterwards stays visible;
            // the last line clears the status bar held by CommonResources, which is separate from
            // this panel's.
            resetFields();
            if (!warning.equals("")) statusBar.setWMessage(warning);
            CommonResources.getStatusBar().clear();
        }
    }
}

package gui;

import data.Settings;
import data.SlaveSettings;

import error.ValidException;

import misanix.BListPropertyChangeListener;
import misanix.PRunPropertyChangeListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

//
// Panel for adding a slave by id; in multi mode a slave name is entered as well.
//
@SuppressWarnings("serial")
public class AddSlavePanel extends EditSlavesD.LeafSubPanel implements TargetComponentI, FocusListener,
        PropertyChangeListener {
    FrontEnd frontEnd;
    JTextField ifocusTF;
    JLabel ifocusLabel;

    JTextField nameTF;
    JLabel nameLabel;

    String helpResource = "addslave.html";

    ActionListener addAL;
    ActionListener tfAL;
    ActionListener nametfAL;

    ResourceBundle exRes;
    ResourceBundle guiRes;

    /**
     * Builds the add-slave form. The name label and field exist only when getMultiFlag() is set
     * and stay null in single mode, so every later use of them is guarded by the same flag.
     */
    AddSlavePanel(JFrame fe, String tabTitle, String tempPrefName, Window win, CommonResources cRes) {
        super(tabTitle, tempPrefName, win, cRes);

        this.frontEnd = (FrontEnd) fe;

        exRes = CommonResources.getExRes();
        guiRes = CommonResources.getGuiRes();

        ifocusLabel = new JLabel(guiRes.getString("slaveid_lab"));
        ifocusTF = GuiFactory.createTextField(10, "", ifocusLabel,
                guiRes.getString("addslave_tp"), KeyEvent.VK_S, null);
        ifocusTF.setName("SLAVEID");
        this.ifocus = ifocusTF;

        Dimension tfSize = new Dimension(140, 18);
        if (CommonResources.getMultiFlag()) {

            nameLabel = new JLabel(guiRes.getString("slavename_lab"));
            nameTF = GuiFactory.createTextField(15, "", nameLabel,
                    guiRes.getString("addslavename_tp"), KeyEvent.VK_N, null);
            nameTF.setName("SLAVENAME");
            nameTF.setPreferredSize(tfSize);
            // The name field starts disabled. It opens once an id is validated (enableNameField)
            // or typed (enableApplyIfNew).
            nameTF.setEnabled(false);
            nameLabel.setEnabled(false);

        }

        addAL = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                // Read before the try so the catch block can rebuild the duplicate-name message
                // from the same id text.
                String slv = ifocusTF.getText().trim();
                try {
                    SlaveSettings slaveSettings = CommonResources.getSlaveSettingsData();

                    short shortSlv = getASlaveId();
                    // In single mode an existing id throws here, so addSlave is reached only for a
                    // new id. In multi mode an existing id returns true and only its name is
                    // updated below.
                    boolean isDup = checkForDup(shortSlv); // naming dup in multipanel only, throws Valid for single
                    // The name is checked before a new slave is added, so a refused name adds
                    // nothing.
                    if (CommonResources.getMultiFlag()) {
                        ValidApp.validSlaveName(nameTF.getText().trim());
                    }
                    if (!isDup) {
                        slaveSettings.addSlave(shortSlv, false);

                    }
                    if (CommonResources.getMultiFlag()) {
                        storeValidSlaveName(isDup, slv);
                    }
                    // Runs only when the add succeeded. On a ValidException the fields keep their
                    // text for correction.
                    resetFields();

                } // try

                catch (ValidException ve) {
                    // the name field only exists in multi mode
                    if (CommonResources.getMultiFlag() && ve.getMessage().equals(
                            exRes.getString("slave[") + slv + "] with name [" + nameTF.getText().trim()
                                    + exRes.getString("dup")))
                        resetFields();
                    // The error is shown in every case. The comparison above must match the
                    // message built in storeValidSlaveName character for character, or a duplicate
                    // name leaves the fields filled.
                    statusBar.setEMessage(ve.getMessage());

                }
                finally {
                    // The shared status bar is cleared after every attempt; the panel's own
                    // statusBar keeps any error.
                    CommonResources.getStatusBar().clear();
                }

            }
        };
        // Validates the slave id when Enter is pressed in the id field.
        tfAL = new ActionListener() {
            public void actionPerformed(ActionEvent ev) {
                // Enter in the id field validates it and, in multi mode, opens the name field.
                getSlaveId();

            }
        };

        // Validates the slave name when Enter is pressed in the name field.
        nametfAL = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                try {
                    // Only validates; storing the name is left to the add button so an id and name
                    // are saved together.
                    ValidApp.validSlaveName(nameTF.getText().trim());
                    // the name is stored by the add button listener
                } catch (ValidException ve) {
                    statusBar.setEMessage(ve.getMessage());

                }
                finally {
                    CommonResources.getStatusBar().clear();
                }
            }
        };

        buttonPanel.setApplyListener(addAL);
        ifocusTF.addActionListener(tfAL);
        if (CommonResources.getMultiFlag()) {
            // Registered only in multi mode because nameTF is null otherwise. Gaining focus on the
            // name field revalidates the id.
            nameTF.addActionListener(nametfAL);
            nameTF.addFocusListener(this);

        }

        ifocusTF.getDocument().addDocumentListener(tfDocListen); // defined in parent
        if (CommonResources.getMultiFlag()) {
            nameTF.getDocument().addDocumentListener(tfDocListen);
        }

        // put up GUI
        JPanel ctrlPanel = GuiFactory.createPanel(10);
        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();

        ctrlPanel.setLayout(gridbag);

        if (!CommonResources.getMultiFlag()) { // single panel
            GuiFactory.makeConstraints(c, 0, 0, 0, 1, 1, 0.5, 0.5, 5, 5,
                    GridBagConstraints.PAGE_START);
            gridbag.setConstraints(ifocusLabel, c);

            GuiFactory.makeConstraints(c, 1, 0, 0, 1, 1, 0.5, 0.5, 5, 5,
                    GridBagConstraints.PAGE_START);
            gridbag.setConstraints(ifocusTF, c);

        } else { // multi panel
            GuiFactory.makeConstraints(c, 0, 0, 0, 1, 1, 0.0, 0.0,
                    5, 5);
            gridbag.setConstraints(ifocusLabel, c);

            GuiFactory.makeConstraints(c, 1, 0, 0, 1, 1, 0.0, 0.0,
                    5, 5);
            gridbag.setConstraints(ifocusTF, c);

            GuiFactory.makeConstraints(c, 0, 1, 0, 1, 1, 0.0, 0.9,
                    5, 5);
            gridbag.setConstraints(nameLabel, c);

            GuiFactory.makeConstraints(c, 1, 1, 0, 1, 1, 0.0, 0.9,
                    5, 5);
            gridbag.setConstraints(nameTF, c);

            ctrlPanel.add(nameLabel);
            ctrlPanel.add(nameTF);
        } // else

        ctrlPanel.add(ifocusLabel);
        ctrlPanel.add(ifocusTF);

        add(ctrlPanel, BorderLayout.NORTH);
        add(buttonPanel, BorderLayout.CENTER);
        add(statusBar, BorderLayout.SOUTH);

        CommonResources.getRuntimeData().addPropertyChangeListener(
                new PRunPropertyChangeListener(this, CommonResources.getSlaveSettingsData(), cRes));

        // Only the single panel follows slave-setting list changes; the runtime-data listener
        // above is added in both modes.
        if (!CommonResources.getMultiFlag()) {
            // single panel: follow changes of the slave settings
            CommonResources.getSlaveSettingsData().addPropertyChangeListener(
                    new BListPropertyChangeListener(this, null, 2,
                            CommonResources.getSlaveSettingsData(), cRes));

        } // if single panel

        // Registered in both modes, but propertyChange acts only in multi mode.
        CommonResources.getSlaveSettingsData().addPropertyChangeListener("loadallitems", this);

    } // constructor

    // Check user input slave id - string type, prepends slave id to error msg, re-throws Valid
    private short getASlaveId() throws ValidException {

        // Never returned as -1: either ValidApp accepts the text or a ValidException is thrown.
        short theSlave = -1;
        String slvstrD = ifocusTF.getText().trim();
        String slaveidStr = exRes.getString("slave[") + slvstrD + "]: ";
        try {
            theSlave = ValidApp.validSlaveId(slvstrD);
        } catch (ValidException ve) {
            // Prefixes the error with the "slave[" resource text, the entered id and "]: ", so the
            // user sees which id failed.
            throw new ValidException(slaveidStr + ve.getMessage());
        }
        return theSlave;

    } // getASlaveId

    // A duplicate id is an error in single mode only
    private boolean checkForDup(short theSlave) throws ValidException {
        // Returns true for an existing id only in multi mode, where an existing slave may be
        // renamed; single mode throws instead.
        String result = exRes.getString("slave[") + theSlave + "]: ";
        String err = exRes.getString("dup");
        boolean isDupId = ValidApp.isDupId(theSlave);
        if (isDupId) {
            if (!CommonResources.getMultiFlag())
                throw new ValidException(result + err);
        }

        return isDupId;

    }// checkForDup

    // Shows the stored name of an existing slave and enables the name field
    private void enableNameField(boolean isDup, short theSlave) {
        // For an existing id the stored name replaces whatever was typed; for a new id the typed
        // text is kept.
        if (isDup) {
            String theSlaveStr = String.valueOf(theSlave);
            String slaveName = CommonResources.getSlaveSettingsData().getNameForSlaveId(theSlaveStr);
            nameTF.setText(slaveName);
        }
        nameTF.setEnabled(true);
        nameLabel.setEnabled(true);
    }

    /**
     * Throws if the name is invalid, or if an existing slave is given its current name. Otherwise
     * the name is stored under the trimmed id text.
     */
    private void storeValidSlaveName(boolean isDup, String slaveId) throws ValidException {

        String slvName = "";
        SlaveSettings slaveSettingsTab = CommonResources.getSlaveSettingsData();

        slvName = ValidApp.validSlaveName(nameTF.getText().trim());

        if (isDup) {

            // an existing slave may be added again, but only if the name differs from the existing name
            if (slaveSettingsTab.getNameForSlaveId(slaveId).equals(slvName)) {
                // This exact text is compared in the add listener's catch block; change both
                // together.
                throw new ValidException(exRes.getString("slave[") + slaveId + "] with name [" + slvName
                        + exRes.getString("dup"));
            }
        }
        slaveSettingsTab.setNameForSlaveId(slaveId, slvName);

    } // storeValidSlaveName

    // Validates the entered slave id and, in multi mode, enables the name field

    private void getSlaveId() {

        // Errors are shown rather than thrown, because this runs from Enter and focus events. The
        // name field opens only for a valid id.
        try {
            short theSlave = getASlaveId();
            boolean isDup = checkForDup(theSlave);

            if (CommonResources.getMultiFlag()) {
                enableNameField(isDup,theSlave);
            }

        } catch (ValidException ve) {
            statusBar.setEMessage(ve.getMessage() );
        }
        finally {
            CommonResources.getStatusBar().clear();
        }

    } // getSlaveId

    //
    // TargetComponentI methods
    //

    public void setTargetSelection(String theTargetName, boolean val) {

    } // setTargetSelection

    public void setTargetEnabled(String doNotBotherStr, boolean enable) {

    } // setTargetEnabled

    /**
     * Enabling clears the id field. Disabling shows the id of the first entry of the copied slave
     * settings.
     */
    public void setTargetEnabled(boolean enable) {

        if (enable) {
            ifocusTF.setText("");
        } else {
            // show the existing slave id while disabled
            ifocusTF.setText(String.valueOf(((Settings) CommonResources.getSlaveSettingsData()
                    .getCopyAllSlaveSettings().get(0)).getSlaveId()));
        }

        setPanelEnabled(enable, 0);
        // the apply button is always disabled here
        buttonPanel.setEnabled(ButtonPanel.APPLY, enable ? !enable : enable);

    } // setTargetEnabled targetComponentI

    //
    // Called to get the helpfile for this subpanel
    //
    public String getHelpResource() {
        return helpResource;
    }

    public ActionListener getApplyActionListener() {
        return addAL;
    } // getApply

    //
    // Clears the fields; in single mode with a selected slave the panel is disabled instead
    //
    public void resetFields() {

        // Fields are cleared in multi mode or when no slave is selected (empty id string). A
        // single panel with a selected slave is disabled instead and keeps its text.
        if (CommonResources.getMultiFlag()
                || SlaveSettings.getSelectedSlaveIdString().equals("")) {

            ifocusTF.setText("");

            if (CommonResources.getMultiFlag()) {// ie if multi
                nameTF.setText("");
                nameTF.setEnabled(false);
                // Only multi mode clears the panel's status bar here.
                statusBar.clear();
            }
            buttonPanel.setEnabled(ButtonPanel.APPLY, false);


        }
        else {

            setPanelEnabled(false, 0); // disables textfields and labels

            // ensure states are correct;
            buttonPanel.setEnabled(ButtonPanel.APPLY, false);

        }

    } // resetFields

    //
    // Enables or disables the input fields
    //

    public void setPanelEnabled(boolean enable, int pos) {
        // Even when enabling, the name field stays disabled while both id and name are empty. It
        // opens only once there is input.
        ifocusTF.setEnabled(enable);
        ifocusLabel.setEnabled(enable);
        if (CommonResources.getMultiFlag()) {

            if (ifocusTF.getText().trim().equals("") && nameTF.getText().trim().equals("")) {
                nameTF.setEnabled(false);
                nameLabel.setEnabled(false);
            } else {
                nameTF.setEnabled(enable);
                nameLabel.setEnabled(enable);
            }

        } // multi

    } // setPanelEnabled

    /**
     * A non-empty id enables apply without validating it; validation happens when the add runs.
     */
    public void enableApplyIfNew() {
        // Check user input slave id - string type
        if (!ifocusTF.getText().trim().equals("")) {

            statusBar.clear();

            if (CommonResources.getMultiFlag()) {
                nameTF.setEnabled(true);
                nameLabel.setEnabled(true);
            }
            buttonPanel.setEnabled(ButtonPanel.APPLY, true);

        } // if tf not empty

        else { // else if empty
            // If the id is empty but a name remains in multi mode, the field and button states are
            // left as they are.
            statusBar.clear();

            if (!CommonResources.getMultiFlag()) {

                buttonPanel.setEnabled(ButtonPanel.APPLY, false);
            }

            else if (nameTF.getText().equals("")) {
                // Focus returns to the id field because the name field is about to be disabled.
                ifocusTF.requestFocusInWindow();
                nameTF.setEnabled(false);
                nameLabel.setEnabled(false);
                buttonPanel.setEnabled(ButtonPanel.APPLY, false);

            }
        } // else if empty

    } // enableApplyIfNew

    // Enables the apply button when there is input to add

    public void enableApplyButtonIfNew() {

    	// A single panel with a selected slave is always disabled, whatever the text. Otherwise
    	// apply is enabled when the id, or in multi mode the name, has text. The flag is tested
    	// before nameTF, which is null in single mode.
    	if (!CommonResources.getMultiFlag()
                && !SlaveSettings.getSelectedSlaveIdString().equals("")) { // if single panel

        setPanelEnabled(false, 0); // disables textfields and labels

        // ensure states are correct;
        buttonPanel.setEnabled(ButtonPanel.APPLY, false);
        return;
    }// if not multi


        // Check for empty
        if (!ifocusTF.getText().trim().equals("")
                || ((CommonResources.getMultiFlag() && !nameTF.getText().trim().equals("")))) { // multi-panel

            statusBar.clear();
            buttonPanel.setEnabled(ButtonPanel.APPLY, true);

        } // if both tfs not empty

        else { // else if empty

            buttonPanel.setEnabled(ButtonPanel.APPLY, false);

        } // else if empty

    } // enableApplyButtonIfNew

    /**
     * Each time the name field gains focus the id is rechecked. For an existing id this reloads
     * the stored name over any typed one.
     */
    public void focusGained(FocusEvent fe) {
        getSlaveId();
    }

    public void focusLost(FocusEvent fe) {

    }

    /**
     * After all items are reloaded, in multi mode, the name field is refreshed from the stored
     * name if the id field holds a valid existing slave. An invalid or empty id leaves it
     * untouched.
     */
    public void propertyChange(PropertyChangeEvent pce) {

        if (pce.getPropertyName().equals("loadallitems")) {

            String slvstr;

            if (CommonResources.getMultiFlag()) {

                slvstr = ifocusTF.getText().trim();

                SlaveSettings slaveSettingsTab = CommonResources.getSlaveSettingsData();
                try {
                    ValidApp.validSlaveId(slvstr);
                } catch (ValidException ve) {
                    return; // invalid or empty slvField, return
                }

                if (slaveSettingsTab.isASlave(slvstr)) {

                    String nameStr = slaveSettingsTab.getNameForSlaveId(slvstr);

                    if (!nameStr.equals(nameTF.getText().trim()))
                        nameTF.setText(nameStr);
                } // if a slave

            } // if multiflag

        } // if loadallevent

    } // propertyChange

} // AddSlavePanel

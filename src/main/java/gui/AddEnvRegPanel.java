package gui;

import data.EnvData;
import data.Register;

import error.EntryFieldException;
import error.WarnException;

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
import java.util.ResourceBundle;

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

public class AddEnvRegPanel extends EditSlavesD.LeafSubPanel {

    FrontEnd frontEnd;
    JFrame parent;

    Register    reg = null;
    JTextField  nameTF;
    JTextField  valTF;
    JComboBox   typeCombo;
    JComboBox   radixCombo;
    JCheckBox   writeableCB;
    JTextArea   exprTA;

    JLabel nameLabel = new JLabel();
    JLabel valLabel;
    JLabel typeLabel;
    JLabel radixLabel;
    JLabel writeableLabel;
    JLabel exprLabel;

    Dimension                           comboSize      = new Dimension(100, 18);
    Dimension                           bigcomboSize   = new Dimension(140, 18);
    Dimension                           smallComboSize = new Dimension(50, 18);
    Dimension                           exprSize       = new Dimension(300, 80);

    /**
     * This is the key returned by getHelpResource for this panel's help page.
     */
    String helpResource = "addereg.html";
    ResourceBundle      exRes;

    //
    // Constructor
    //
    AddEnvRegPanel(JFrame f, String panelName, String instType, Window parent, CommonResources cRes) {

        super(panelName, instType, parent, cRes);
        // f must be a FrontEnd, otherwise this cast throws ClassCastException.
        frontEnd = (FrontEnd)f;

        // The button panel's Apply listener is set before buttonPanel is added to the layout.
        buttonPanel.setApplyListener(new EditActionListener());
        JPanel addRegPanel = createMainPanel();
        exRes = CommonResources.getExRes();

        // Lay out the GUI
        add(addRegPanel, BorderLayout.NORTH);
        add(buttonPanel, BorderLayout.CENTER);
        add(statusBar,   BorderLayout.SOUTH);

        setName("panel");

        // The runtime data keeps a reference to this panel through this listener for as long as it
        // holds the listener.
        CommonResources.getRuntimeData()
                .addPropertyChangeListener(new PRunPropertyChangeListener(this, CommonResources.getEnvData(), cRes));

    } // End constructor

    //
    // Creates and initiates GUI objects.
    //
    JPanel createMainPanel() {
        JPanel save = GuiFactory.createPanel();
        save.setLayout(new BoxLayout(save, BoxLayout.Y_AXIS));
        JPanel addRegPanel = createAddRegPanel();
        save.add(addRegPanel);
        return save;
    }

    //
    // Create JPanel contain text fields and other GUI 
    // elements to add registers.
    //
    JPanel createAddRegPanel() {

        JPanel                  addRegPanel = new JPanel();
        GridBagLayout   layout = new GridBagLayout();
        GridBagConstraints      c = new GridBagConstraints();

        addRegPanel.setLayout(layout);

        //
        // Widgets for name property:  input field
        //
        nameLabel = new JLabel(guiRes.getString("reg_name"));
        nameTF = GuiFactory.createTextField(GuiFactory.UNDEF, null, nameLabel, guiRes.getString("nameprop_tp"), KeyEvent.VK_N, new EventListener[] {tfDocListen});
        nameTF.setPreferredSize(bigcomboSize);  // JTextField

        //
        // Widgets for value property:  input component
        //
        valLabel = new JLabel(guiRes.getString("reg_val"));
        // The value field defaults to "0". This must match the default that isEntry tests and that
        // resetFields restores.
        valTF = GuiFactory.createTextField(GuiFactory.UNDEF, "0", valLabel, guiRes.getString("valprop_tp"), KeyEvent.VK_V, new EventListener[] {tfDocListen});
        valTF.setPreferredSize(comboSize);

        //
        // Widgets for type property:      combo box
        //
        typeLabel = new JLabel(guiRes.getString("reg_type"));
        // Index 2 starts the type combo on reg_int16.
        typeCombo = GuiFactory.createCombo("types",
                                     new String[] { guiRes.getString("reg_uint16"),
                                     guiRes.getString("reg_uint32"),
                                     guiRes.getString("reg_int16"),
                                     guiRes.getString("reg_int32"),
                                     guiRes.getString("reg_float32"),
                                     guiRes.getString("reg_float64") },
                                     2, null, typeLabel, guiRes.getString("typereg_tp"), KeyEvent.VK_T, new EventListener[] {tfListen});
        typeCombo.setPreferredSize(bigcomboSize);   // JComboBox

        //
        // Widgets for radix property:     combo box
        //
        radixLabel = new JLabel(guiRes.getString("reg_radix"));
        radixCombo = GuiFactory.createCombo("radixes",
                                     new String[] { guiRes.getString("radix2"),
                                     guiRes.getString("radix8"),
                                     guiRes.getString("radix10"),
                                     guiRes.getString("radix16") },
                                     2, Boolean.FALSE, radixLabel, guiRes.getString("radixreg_tp"), KeyEvent.VK_R, new EventListener[] {tfListen});
        radixCombo.setPreferredSize(comboSize);    // JComboBox
        // The radix starts disabled. It only becomes editable once isEntry sees a type outside its
        // fixed-radix list.
        radixCombo.setEnabled(false);

        //
        // Widgets for expression property:      input field multi-lines
        //
        exprLabel = new JLabel(guiRes.getString("reg_stat"));
        exprLabel.setDisplayedMnemonic(KeyEvent.VK_E);
        exprTA = new JTextArea("", 5, 30);
        // Lines wrap at word boundaries, so the expression never needs a horizontal scroll bar.
        exprTA.setLineWrap(true);
        exprTA.setWrapStyleWord(true);
        // Edits to the expression use the same document listener as the text fields, so typing
        // here also triggers the Apply-state checks.
        exprTA.getDocument().addDocumentListener(tfDocListen);
        exprLabel.setLabelFor(exprTA);
        exprTA.setToolTipText(guiRes.getString("exprereg_tp"));
        JScrollPane scroller = new JScrollPane(exprTA);
       // The vertical bar is always shown so the viewport width stays fixed. Wrapped text then
       // does not reflow when it grows past the five visible rows.
       scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

       
        // Insets are (top, left, bottom, right). Labels use INSETS4, which gives a 20-pixel left
        // gap, and inputs use INSETS5, so each input sits close to its label.
        Insets INSETS4 = new Insets(5, 20, 1, 1);
        Insets INSETS5 = new Insets(5, 0, 1, 1);
 
 
 
        GuiFactory.makeConstraints(c, 0, 0, 0, 1, 1, 0.0, 0.0, 5, 5, INSETS4);
        layout.setConstraints(nameLabel, c);
        GuiFactory.makeConstraints(c, 1, 0, 0, 1, 1, 0.0, 0.0, 5, 5, INSETS5);
        layout.setConstraints(nameTF, c);
        GuiFactory.makeConstraints(c, 2, 0, 0, 1, 1, 0.0, 0.0, 5, 5, INSETS4);
        layout.setConstraints(valLabel, c);
        GuiFactory.makeConstraints(c, 3, 0, 0, 1, 1, 0.0, 0.0, 5, 5, INSETS5);
        layout.setConstraints(valTF, c);
        GuiFactory.makeConstraints(c, 0, 1, 0, 1, 1, 0.0, 0.0, 5, 5, INSETS4);
        layout.setConstraints(typeLabel, c);
        GuiFactory.makeConstraints(c, 1, 1, 0, 1, 1, 0.0, 0.0, 5, 5, INSETS5);
        layout.setConstraints(typeCombo, c);
        GuiFactory.makeConstraints(c, 2, 1, 0, 1, 1, 0.0, 0.0, 5, 5, INSETS4);
        layout.setConstraints(radixLabel, c);
        GuiFactory.makeConstraints(c, 3, 1, 0, 1, 1, 0.0, 0.0, 5, 5, INSETS5);
        layout.setConstraints(radixCombo, c);
        GuiFactory.makeConstraints(c, 0, 2, 0, 1, 1, 0.0, 0.5, 5, 5, INSETS4);
        layout.setConstraints(exprLabel, c);
        GuiFactory.makeConstraints(c, 1, 2, 0, 3, 1, 0, 0.5, 5, 5, INSETS5);
        
        layout.setConstraints(scroller, c);

        
        //
        // Add GUI objects to the display
        //
        addRegPanel.add(nameLabel);
        addRegPanel.add(valLabel);
        addRegPanel.add(typeLabel);
        addRegPanel.add(radixLabel);
        addRegPanel.add(exprLabel);
        addRegPanel.add(nameTF);
        addRegPanel.add(valTF);
        addRegPanel.add(typeCombo);
        addRegPanel.add(radixCombo);
        addRegPanel.add(scroller);

        return addRegPanel;

    } // End createAddRegPanel


    //
    // Return the key string to part of the GUI
    // which will display Help documentation.
    //
    @Override
    public String getHelpResource() {
        return helpResource;
    }

    //
    // Return the ActionListener for the 'apply' button
    //
    @Override
    public ActionListener getApplyActionListener() {
        // Every call returns a new listener. All of them write to the same reg field of this
        // panel.
        return new EditActionListener();
    }

    //
    // Resets the GUI fields to their defaults.
    //
    @Override
    public void resetFields() {
        nameTF.setText("");
        valTF.setText("0");
        exprTA.setText("");
        typeCombo.setSelectedIndex(2);
        radixCombo.setSelectedIndex(2);
        radixCombo.setEnabled(false);
        buttonPanel.setEnabled(ButtonPanel.APPLY, false);
    } // End resetFields

    //
    // Sets the enable property for all of the
    // fields in this screen to the given value.
    //
    @Override
    public void setPanelEnabled(boolean enable, int n){
        // The second argument is ignored, and every field is set the same way.
        panelFields(enable);
    } // End setPanelEnabled

    //
    // Sets the enable property for all of the
    // fields in this screen to the given value.
    //
    @Override
    public void setPanelEnabled(boolean enable, JComponent o){
        // The component argument is ignored, and every field is set the same way.
        panelFields(enable);
    } // End setPanelEnabled

    //
    // private method to enable/disable panel fields
    //
    private void panelFields(boolean enable) { 
        nameLabel.setEnabled(enable);
        valLabel.setEnabled(enable);
        typeLabel.setEnabled(enable);
        radixLabel.setEnabled(enable);
        exprLabel.setEnabled(enable);
        nameTF.setEnabled(enable);
        valTF.setEnabled(enable);
        typeCombo.setEnabled(enable);
        radixCombo.setEnabled(enable);
        exprTA.setEnabled(enable);
    }
    
    //
    // Disables the Apply button
    //
    @Override
    public void enableApplyButtonUnlessNeedRegOrEntry() {
        // The condition starts with false, so this always disables Apply and never calls
        // isEntry, which leaves the radix combo's state unchanged.
        buttonPanel.setEnabled(ButtonPanel.APPLY, ((false) && (isEntry())) ? true : false);
    } 
    
    //
    // Enable apply if there is something new to apply
    //
    @Override
    public void enableApplyIfNew() {
        enableApplyButtonIfNew();
        statusBar.clear();  // If button status changed, previous status no longer valid
    } 
       
    //
    // Enable apply button if there are new input fields
    //
    @Override
    public void enableApplyButtonIfNew() {
        // Apply mirrors isEntry, so it is enabled only while some field differs from its
        // default.
        if (isEntry()) {  // For add panel, only enable if has added new/different values
            buttonPanel.setEnabled(ButtonPanel.APPLY, true);
        } else {
            buttonPanel.setEnabled(ButtonPanel.APPLY, false);
        }
    } 

    //
    // Checks all the fields to see if they are equal to their defaults.
    // Returns false if all fields are equal to defaults, otherwise true.
    // Also enables or disables the radix combo depending on the type.
    //
    private boolean isEntry() {
        // This check has side effects. It enables or disables the radix combo, and for the listed
        // types it forces the radix selection to index 2. Calling it only to test the fields still
        // changes the radix widget.
        if (nameTF.getText().equals("") &&  
            (valTF.getText().equals("0")) &&  
            (typeCombo.getSelectedItem().equals("Integer 16-bit")) &&  
            (radixCombo.getSelectedItem().equals("10")) &&  
            exprTA.getText().equals("")) 
        {
            if (typeCombo.getSelectedItem().equals("Integer 16-bit")) radixCombo.setEnabled(false);
            return false;
        } else {
            if (typeCombo.getSelectedItem().equals(guiRes.getString("reg_float32")) ||
                typeCombo.getSelectedItem().equals(guiRes.getString("reg_float64")) ||
                typeCombo.getSelectedItem().equals(guiRes.getString("reg_int16")) ||
                typeCombo.getSelectedItem().equals(guiRes.getString("reg_int32")) ||
                typeCombo.getSelectedItem().equals(guiRes.getString("reg_int1"))) 
            {
                // The float and signed types get a fixed radix at index 2 and a locked combo. Any
                // other selected type re-enables the combo.
                radixCombo.setSelectedIndex(2);
                radixCombo.setEnabled(false);
            }
            else radixCombo.setEnabled(true);
            return true;
        }
    } // End isEntry    


    //
    //
    // Listeners 
    //
    //

    class EditActionListener implements ActionListener {

        @Override
        public void actionPerformed(ActionEvent ae) {

            String name = "";
            String warning = "";

            short origType = 0;
            String selectedRadix;
            
            // Each Apply builds a fresh Register in the reg field. Each ValidApp step gets
            // statusBar and returns false to stop, so a failed check leaves nothing stored.
            reg = new Register();

            // get name
            name = nameTF.getText().trim();
            if (!ValidApp.getEnvRegName(name, statusBar, reg)) return;

            // get type
            String selectedType=(String)typeCombo.getSelectedItem();
            reg.setType(selectedType);

            // get radix
            selectedRadix = (String)radixCombo.getSelectedItem();
            // The listed types always store radix "10", whatever the combo shows. Every other type
            // stores the combo's current selection.
            if (reg.getType().equals("float32") || 
                selectedType.equals("float64")  ||
                selectedType.equals("int16")    ||
                selectedType.equals("int32")    ||
                selectedType.equals("disc/coil")) 
            {
                reg.setRadix("10");
            } else {
                reg.setRadix(selectedRadix);
            }

            // Get value
            if (!ValidApp.getRegVal(valTF.getText().trim(), statusBar, reg, true)) return;

            // Get status for register
            String expr = exprTA.getText().trim();  // To string
            try{
               // A WarnException does not stop the add. Its message is kept and shown only after
               // the register has been stored.
               if (!ValidApp.getRegExpr(expr, statusBar, origType, reg)) return;
            } catch (WarnException we) {
               warning = we.getMessage();
            }                 
                
            // Store the register
            if (storeReg(reg) < 0) return; // Prints message, if any, to statusBar
 
            // This runs only after a successful store. It returns the form to its defaults and
            // disables Apply for the next entry.
            resetFields();
            // The warning is set after resetFields, and only when the expression check raised one.
            if (!warning.equals("")) statusBar.setWMessage(warning);
            CommonResources.getStatusBar().clear();

        } // End actionPerformed
    } // End class EditActionListener

    //
    // Adds a register into the table
    // Prints error msg, if any, to statusBar.
    // Return 0 if save OK, otherwise -1
    //
    int storeReg(Register reg){

        EntryFieldException efe = null;

        try { 
            // A failed add raises EntryFieldException, and its message goes to the status bar
            // below.
            EnvData.addReg(reg, false);
        } catch (EntryFieldException efe2) {
            efe = efe2;
            statusBar.setEMessage(efe.getMessage());
        }
 
        // The error text is already on the status bar. Callers only see 0 for success or -1 for
        // failure.
        return (efe == null) ? 0 : -1;

    } // End storeReg


    public static void main(String args[]) {
    } // End main

} // End class AddEnvRegPanel

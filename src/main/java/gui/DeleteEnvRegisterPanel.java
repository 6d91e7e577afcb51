package gui;

import data.EnvData;
import data.Register;

import error.EntryFieldException;

import misanix.MyListPropertyChangeListener;
import misanix.PRunPropertyChangeListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Delete EnvVar Register Panel Panel Class: Creates Panel for 
 * "Delete EnvVar Register" Menu Option
 * 
 */
public class DeleteEnvRegisterPanel extends EditSlavesD.LeafSubPanel {
    FrontEnd frontEnd;
    JLabel regsLabel;
    JComboBox regsCombo;
    ActionListener delAL;
    String helpResource = "delereg.html";
    Dimension comboSize = new Dimension(140, 18);
    DeleteEnvRegisterPanel outer;

    /**
     * Constructor for initialization
     *
     *@param parent Frame parent frame of panel
     *@param lab String name of this panel
     *@param t String title of this panel
     *@param w Window argument
     *@param s CommonResources argument    
     */
    DeleteEnvRegisterPanel(JFrame parent, String lab, String t, Window w,
			   CommonResources s) {
        super(lab, t, w, s);
	frontEnd = (FrontEnd)parent;
	outer = this;
        regsLabel = new JLabel(guiRes.getString("eregname_lab"));
        regsCombo = GuiFactory.createCombo("regs", 
                null,
                GuiFactory.UNDEF,
                null,
                regsLabel,
                guiRes.getString("seleregdel_tp"),
                80,
                null);
	regsCombo.setPreferredSize(comboSize);
	
	delAL = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
		// The combo holds register names as strings; with no selection the handler does nothing.
		String item = (String)regsCombo.getSelectedItem();
		if(item != null) { 
		    Register dReg = null;
		    try {
			dReg = EnvData.getRegByName(item);
		    }
		    catch(EntryFieldException eE) {
		    }
		    // The message is the confirm_delereg text followed by the register name and a closing
		    // bracket, so for register "R1" it ends in "R1]".
		    String s = guiRes.getString("confirm_delereg") + dReg.getName() + "]";
		    EnvData.delReg(dReg.getName());
		    // The confirmation goes to this panel's own status bar, while the shared status bar
		    // from CommonResources is cleared.
		    statusBar.setIMessage(s);
		    CommonResources.getStatusBar().clear();
		}
            }
        };

	buttonPanel.setApplyListener(delAL);
	buttonPanel.setEnabled(ButtonPanel.APPLY, false);
	
	regsCombo.addActionListener(new ComboListener(this, regsCombo,
						      cRes.getEnvData(),
						      statusBar) {
		public void actionPerformed(ActionEvent ae) {
		    super.actionPerformed(ae);
		}
	    });

	JPanel iPanel = GuiFactory.createPanel();
	GridBagLayout iGb = new GridBagLayout();
	GridBagConstraints iGbc = new GridBagConstraints();
	iPanel.setLayout(iGb);
	GuiFactory.makeConstraints(iGbc, 0, 0, 0, 1, 1,
				   0, 0, 5, 5, 19);
	iGb.setConstraints(regsLabel, iGbc);
	GuiFactory.makeConstraints(iGbc, 1, 0, 
                0, 1, 1,
				   0.0, 0.0, 5, 5, 
                19);
	iGb.setConstraints(regsCombo, iGbc);
        iPanel.add(regsLabel);
	iPanel.add(regsCombo);
	add(iPanel,BorderLayout.NORTH);
	add(buttonPanel, BorderLayout.CENTER);
	add(statusBar, BorderLayout.SOUTH);
	
	// Both setPanelEnabled overloads toggle the combo and its label whatever argument is passed,
	// so the combo starts disabled.
	setPanelEnabled(false,1);
	setPanelEnabled(false,null);

	// The combo is passed so the listener can act on it when env data changes.
	cRes.getEnvData().addPropertyChangeListener( new MyListPropertyChangeListener(this, regsCombo, cRes,
											cRes.getEnvData(),
											1));
	cRes.getRuntimeData().addPropertyChangeListener(new PRunPropertyChangeListener(this, 
											cRes.getEnvData(),
											cRes));
    }


    /**
     * 
     * Help Window with Delete EnvVar Register corresponding html file
     *
     *@return String helpResource delereg.html
     */
    public String getHelpResource () {
        return helpResource;
    }

    /* Framework required overload from super */
    public ActionListener getApplyActionListener() {
        return delAL;
    }
    
    /* Framework required overload from super */
    public void enableApplyIfNew() {
	// Only clears the panel's status bar; Apply state is not changed here.
	statusBar.clear();
    }
    
    /* Framework required overload from super */
    public void setPanelEnabled(boolean benabled, int componentID) {
	regsCombo.setEnabled(benabled);
        regsLabel.setEnabled(benabled);
        
    }
	
	/* Framework required overload from super */
    public void setPanelEnabled(boolean benabled, JComponent comp) {
	regsCombo.setEnabled(benabled);
        regsLabel.setEnabled(benabled);
    }


    /**
     * Allows the Select Registers combo box to be
     * set globally, from anywhere, to a specific value
     *
     *@param s String name of register
     */
    public void setSelectedRegister(String s) {
	// Selection changes only when nothing is selected or a different item is, because
	// JComboBox.setSelectedItem fires action events even when the item is unchanged.
	boolean change = false;
        if(regsCombo.getSelectedIndex() == -1) {
            change = true;
        }
        else {
            if(!regsCombo.getSelectedItem().equals(s)) {
                change = true;
            }
        }
	if(change) {
	    // An empty name clears the selection instead of selecting an item.
	    if(s.equals("")) {
		regsCombo.setSelectedItem(null);
	    }
	    else {
		regsCombo.setSelectedItem(s);
	    }
	}  
    }
    
}

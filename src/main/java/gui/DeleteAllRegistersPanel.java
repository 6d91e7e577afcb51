package gui;

import data.Data;
import data.SlaveSettings;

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
 * Delete All Registers Panel Class: Corresponding Panel for "Delete Registers"
 * Menu Option
 * 
 */
public class DeleteAllRegistersPanel extends EditSlavesD.LeafSubPanel {
    DeleteAllRegistersPanel outer;
    FrontEnd frontEnd;
    JLabel slavesLabel;
    JComboBox slaves;
    ActionListener delAL;
    String helpResource = "delallreg.html";
    Dimension comboSize = new Dimension(140, 18);


    /**
     * Constructor for initialization
     *
     *@param parent Frame parent Frame of Panel
     *@param lab String name of label
     *@param t String title of panel
     *@param p Window p
     *@param s CommonResources argument
     */
    DeleteAllRegistersPanel(JFrame parent, String lab, String t, Window p,
                            CommonResources s) {
        super(lab, t, p, s);
        
	frontEnd = (FrontEnd)parent;
	outer = this;
	
	/* Initialize panel */
	slavesLabel = new JLabel(guiRes.getString("slaveid_lab"));
	slaves = GuiFactory.createCombo("slaves", null,
					GuiFactory.UNDEF,
					null, slavesLabel,
					guiRes.getString("seldelreg_tp"),
					83, null);
	slaves.setPreferredSize(comboSize);
	slaves.addActionListener(new ComboListener(this, slaves,
					CommonResources.getSlaveSettingsData(),
					statusBar) {
		public void actionPerformed(ActionEvent ae) {
		    super.actionPerformed(ae);
		}
	    
	    });
	delAL = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
		    // Nothing is deleted unless a slave is selected, but the delete itself takes no slave
		    // and removes all registers.
		    if(slaves.getSelectedItem() != null) {
			assert Data.getNumReg() > 0;
			Data.delAllRegs();
			CommonResources.getStatusBar().clear();
		    }
		}
	    };
	buttonPanel.setApplyListener(delAL);
	// Apply starts disabled; enableApplyButtonIfNew and setPanelDependencies decide when it
	// becomes usable.
	buttonPanel.setEnabled(ButtonPanel.APPLY, false);
	JPanel iPanel = GuiFactory.createPanel();
	GridBagLayout iGb = new GridBagLayout();
	GridBagConstraints iGbc = new GridBagConstraints();
	iPanel.setLayout(iGb);
	GuiFactory.makeConstraints(iGbc, 0, 0, 0, 1, 1,
				   0.5, 0.5, 5, 5, 19);
	iGb.setConstraints(slavesLabel, iGbc);
	GuiFactory.makeConstraints(iGbc, 1, 0, 0, 1, 1,
				   0.5, 0.5, 5, 5, 19);
	iGb.setConstraints(slaves, iGbc);
	iPanel.add(slavesLabel);
	iPanel.add(slaves);
        add(iPanel,BorderLayout.NORTH);
        add(buttonPanel,BorderLayout.CENTER);
        add(statusBar,BorderLayout.SOUTH);

        // The combo and its label start disabled, and setPanelEnabled turns them on only while
        // CommonResources.getMultiFlag() is true.
        slaves.setEnabled(false);
        slavesLabel.setEnabled(false);
        setName("panel");
        // The slave settings listener gets the combo to work on; the slave data and runtime
        // listeners get none.
        CommonResources.getSlaveSettingsData().addPropertyChangeListener(new MyListPropertyChangeListener(this, slaves,
                cRes, CommonResources.getSlaveSettingsData()));
        CommonResources.getSlaveData().addPropertyChangeListener(new MyListPropertyChangeListener(this, null, cRes,
                CommonResources.getSlaveData()));
        CommonResources.getRuntimeData().addPropertyChangeListener(new PRunPropertyChangeListener(this, CommonResources
                .getSlaveSettingsData(), cRes));
    }

    /**
     * Help Window with Delete Register corresponding html file
     *
     *@return String filename of delallreg.html
     */
    public String getHelpResource() {
        return helpResource;
    }

    /* Framework required overload from super */
    public ActionListener getApplyActionListener() {
        return delAL;
    }

    /* Framework required overload from super */
    public void enableApplyButtonUnlessNeedRegOrEntry() {
	// Does nothing, since this panel has no entry fields; Apply state comes from
	// enableApplyButtonIfNew and setPanelDependencies.
	;
    }

    /* Framework required overload from super */
    public void enableApplyButtonIfNew() {
	// Apply is enabled exactly when at least one register exists.
	if(Data.getNumReg() == 0) {
	    disableApplyButton();	    
	}
	else {
	    enableApplyButton();
	}
    }

    /* Framework required overload from super */
    public void setPanelEnabled(boolean benabled, int componentID) {
	// Only SLAVES and SLAVEREGS affect the combo; any other ID leaves the panel unchanged.
	switch (componentID) {
	case SLAVES:
	case SLAVEREGS:
	    if(CommonResources.getMultiFlag()) {
		slaves.setEnabled(benabled);
		slavesLabel.setEnabled(benabled);
	    }
	    break;
	};
    }

    /* Framework required overload from super */
    public void setPanelEnabled(boolean benabled, JComponent comp) {
	// A null component leaves everything unchanged.
	if(comp == null) {
	    return;
	}
	// Accepts the combo's name and the "panel" name set in the constructor; any other component
	// name throws.
	if(comp.getName().equals("slaves") ||
	   comp.getName().equals("panel")) {
	    if(CommonResources.getMultiFlag()) {
		slaves.setEnabled(benabled);
		slavesLabel.setEnabled(benabled);
	    }
	}
	else {
	    throw new IllegalArgumentException("Unknown component in this panel");
	}
    }

    /* Framework required overload from super */
    public void setSelectionDependencies(String label, JComponent comp) {
	// A null component resets the dependencies, and the slaves combo is the only other accepted
	// source.
	if(comp == null) {
	    setPanelDependencies(null);
	    return;
	}
	else if(comp.getName().equals("slaves")) {
	    setPanelDependencies(comp);
	    return;
	}
	throw new IllegalArgumentException("unknown :" + comp.getName());
    }

    /**
     * Framework uses this to check if panel should be enabled
     *
     *@param comp JComponent dependency
     */
    public void setPanelDependencies(JComponent comp) {
	// Slave counts in Data and SlaveSettings must agree, and with no slaves there must be no
	// registers.
	assert Data.getSlaveCount() == SlaveSettings.getSlaveCount();
	if(Data.getSlaveCount() == 0) {
	    disableApplyButton();
	    assert Data.getNumReg() == 0;
	}

	// Apply ends enabled only when registers exist and the runtime is neither simulating nor
	// connected; every other path disables it.
	if(Data.getNumReg() > 0) {
	    if(!CommonResources.getRuntimeData().isSimulating()
	       && !CommonResources.getRuntimeData().isConnected()) {
		enableApplyButton();
		return;
	    }
	}
	disableApplyButton();
    }

}

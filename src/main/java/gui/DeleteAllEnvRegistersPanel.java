package gui;

import data.EnvData;

import misanix.MyListPropertyChangeListener;
import misanix.PRunPropertyChangeListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Delete All EnvVar Registers Panel Class: Corresponding Panel for "Delete All
 * EnvVar Registers" Menu Option
 * 
 */
class DeleteAllEnvRegistersPanel extends EditSlavesD.LeafSubPanel {
    JLabel ifocusLabel;
    ActionListener delAL;
    FrontEnd frontEnd;
    String helpResource = "delallereg.html";

    /**
     * Constructor for initialization
     *
     *@param parent Frame parent Frame of Panel
     *@param lab String name of label
     *@param t String title of panel
     *@param p Window p
     *@param s CommonResources argument
     */
    DeleteAllEnvRegistersPanel(JFrame parent, String lab, String t, Window p,
                               CommonResources s) {
        super(lab, t, p, s);
        frontEnd = (FrontEnd)parent;
        ifocusLabel = new JLabel(guiRes.getString("delalleregs_lab"));
        delAL = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                // Apply is expected to fire only while at least one env register exists; with
                // assertions off, all properties are deleted regardless of the count.
                assert EnvData.getNumReg() > 0;
                EnvData.delAllProps();
                CommonResources.getStatusBar().clear();
            }
        };
        // The same listener instance is returned by getApplyActionListener, so the button panel
        // and the framework share one delete handler.
        buttonPanel.setApplyListener(delAL);
        // Apply starts disabled, so the delete cannot run straight after construction.
        buttonPanel.setEnabled(ButtonPanel.APPLY, false);
        setName("panel");
        // Both setPanelEnabled overloads only toggle the label, so these two calls start the label
        // disabled whatever ID or component is passed.
        setPanelEnabled(false,1);
        setPanelEnabled(false,null);
        JPanel iPanel = GuiFactory.createPanel();
        GridBagLayout iGb = new GridBagLayout();
        GridBagConstraints iGbc = new GridBagConstraints();
        iPanel.setLayout(iGb);
        GuiFactory.makeConstraints(iGbc, 0, 0, 0, 1, 1,
                                0.5, 0.5, 5, 5, 19);
        iGb.setConstraints(ifocusLabel, iGbc);
        iPanel.add(ifocusLabel);
        add(iPanel,BorderLayout.NORTH);
        add(buttonPanel,BorderLayout.CENTER);
        add(statusBar,BorderLayout.SOUTH);

        // This panel is handed to both listeners so that changes to env data and to runtime state
        // can act back on it.
        CommonResources.getEnvData().addPropertyChangeListener( new MyListPropertyChangeListener(this,null,cRes,
                                                                                                CommonResources.getEnvData()));
        CommonResources.getRuntimeData().addPropertyChangeListener(new PRunPropertyChangeListener(this,
                                                                                                 CommonResources.getEnvData(),
                                                                                                 cRes));

    }

    /** 
     * Accessor for Action Listener in this Panel. Abstraction to facilitate
     * Framework for Panel to deliver this information to common button panel
     *
     *@return ActionListener action listener for Apply Button
     */
    public ActionListener getApplyActionListener() {
        return delAL;
    }
    
    /**
     * Help Window with Delete All EnvVar Registers corresponding html file
     *
     *@return String filename of delallereg.html
     */
    public String getHelpResource() {
        return helpResource;
    }

    /* Framework required overload from super  */
    public void setPanelEnabled(boolean benabled, int componentID) {
        // The component ID is ignored because the label is the only component this panel enables
        // or disables.
        ifocusLabel.setEnabled(benabled);
    }

/* Framework required overload from super */
    public void setPanelEnabled(boolean benabled, JComponent comp) {
        ifocusLabel.setEnabled(benabled);
    }

}

package gui;

import misanix.MyListPropertyChangeListener;
import misanix.PRunPropertyChangeListener;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Delete All Slaves Panel Class: Creates Panel for "Delete All Slaves" Menu
 * Option
 * 
 */
public class DeleteAllSlavesPanel extends EditSlavesD.LeafSubPanel {
    JLabel ifocusLabel;
    ActionListener delAL;
    FrontEnd frontEnd;
    String helpResource = "delallslaves.html";
    /**
     * Field initializers run after super() returns, so this field is set before the constructor
     * body reads the label text from it.
     */
    ResourceBundle guiRes = CommonResources.getGuiRes();

    /**
     * Constructor for initialization 
     *
     * @param parent
     *           Frame parent Frame of Panel
     * @param lab
     *           String name of label
     * @param t
     *           String title of panel
     * @param s
     *           CommonResources argument
     */

    DeleteAllSlavesPanel(JFrame parent, String lab, String t, Window p,
                         CommonResources s) {
        super(lab, t, p, s);
        frontEnd = (FrontEnd)parent;
        ifocusLabel = new JLabel(guiRes.getString("leaf_delallslave"));
        delAL = new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
		// The handler checks no count or selection and runs whenever Apply fires.
		cRes.getSlaveSettingsData().delAllSlaves();
		cRes.getStatusBar().clear();
            }
        };
        buttonPanel.setApplyListener(delAL);
        // Apply starts disabled, so the delete cannot run straight after construction.
        buttonPanel.setEnabled(ButtonPanel.APPLY, false);
        JPanel iPanel = GuiFactory.createPanel();
        GridBagLayout iGb = new GridBagLayout();
        GridBagConstraints iGbc = new GridBagConstraints();
        iPanel.setLayout(iGb);
        GuiFactory.makeConstraints(iGbc, 0, 0, 0, 1, 1, 0.5, 0.5, 5,
                5, 19);
        iGb.setConstraints(ifocusLabel, iGbc);
        iPanel.add(ifocusLabel);
        add(iPanel,BorderLayout.NORTH);
        add(buttonPanel,BorderLayout.CENTER);
        add(statusBar,BorderLayout.SOUTH);
        // Both setPanelEnabled overloads only toggle the label, so these calls start it disabled
        // whatever argument is passed.
        setPanelEnabled(false,0);
        setPanelEnabled(false,null);
        // Only slave settings and runtime state are watched here, not slave data as in
        // DeleteAllRegistersPanel.
        cRes.getSlaveSettingsData().addPropertyChangeListener(new MyListPropertyChangeListener(this, null, cRes, cRes
                .getSlaveSettingsData()));
        cRes.getRuntimeData().addPropertyChangeListener(new PRunPropertyChangeListener(this, cRes
                .getSlaveSettingsData(), cRes));
    }

    /**
     * Accessor for Action Listener in this Panel. Abstraction to facilitate
     * Framework for Panel to deliver this information to common button panel
     * 
     * @return ActionListener action listener for Apply Button
     */

    public ActionListener getApplyActionListener() {
        return delAL;
    }

    /**
     * Help Window with Delete All Slaves corresponding html file
     *
     * @return String filename of delallslaves.html
     */

    public String getHelpResource() {
        return helpResource;
    }
    
    /* Framework required overload from super */
    public void setPanelEnabled(boolean benabled, int componentID) {
        ifocusLabel.setEnabled(benabled);
    }

    /* Framework required overload from super */
    public void setPanelEnabled(boolean benabled, JComponent comp) {
        ifocusLabel.setEnabled(benabled);
    }

}

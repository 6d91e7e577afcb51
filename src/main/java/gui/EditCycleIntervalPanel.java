/*
 * Edits the run cycle interval through a single text field that starts as "1.0". The tooltip
 * differs when the multi flag is set. Apply passes the trimmed text and this panel's status bar to
 * ValidApp.getRunInterval, and Apply is disabled when that call returns true. enableApplyIfNew and
 * resetFields compare with, or restore, the current cycle time from the common settings data. The
 * panel also listens on that data for "cycleinterval" changes so the field follows updates made
 * elsewhere.
 */
package gui;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.EventListener;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class EditCycleIntervalPanel extends EditSlavesD. LeafSubPanel
  implements PropertyChangeListener
{
  /**
   * Refers to the same text field as cycleInterval once the constructor has run.
   */
  JTextField ifocusTF;
  String helpResource = "editrunintvleaf.html";
  EditActionListener editAL;
  JTextField cycleInterval;
  FrontEnd frontEnd;
  ResourceBundle exRes;
  ResourceBundle guiRes;

  EditCycleIntervalPanel(JFrame frontEnd, String title, String tip,
                         Window parent, CommonResources cRes)
  {
    super(title, tip, parent, cRes);
    this.frontEnd = (FrontEnd)frontEnd;
    exRes = CommonResources.getExRes();
    guiRes = CommonResources.getGuiRes();
    JLabel intvLabel = new JLabel(guiRes.getString("runinterval"));
    String intvTip;
    // The multi-flag tooltip is chosen once, at construction.
    if (CommonResources.getMultiFlag() == true)
      {
        intvTip = guiRes.getString("runinterval_tp_multi");
      }
    else
      { 
	intvTip = guiRes.getString("runinterval_tp");
      }
    // The field has 10 columns and starts with the text "1.0".
    cycleInterval = GuiFactory.createTextField(10, "1.0", intvLabel, 
					       intvTip, KeyEvent.VK_R,
					       new EventListener[] {
						 tfListen, tfDocListen } );
    ifocusTF = cycleInterval;
    editAL = new EditActionListener();
    buttonPanel.setApplyListener(editAL);
    ifocusTF.addActionListener(tfListen);
    ifocusTF.getDocument().addDocumentListener(tfDocListen);
    JPanel centerPanel = GuiFactory.createPanel();
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    centerPanel.setLayout(gridBag);
    GuiFactory.makeConstraints(constraints, 0, 0, 0, 1, 1,
                               0, 0,
                               5, 5,
                               GridBagConstraints.PAGE_START);
    gridBag.setConstraints(intvLabel, constraints);
    GuiFactory.makeConstraints(constraints, 1, 0, 0, 1, 1,
                               0, 0,
                               5, 5,
                               GridBagConstraints.PAGE_START);
    gridBag.setConstraints(ifocusTF, constraints);
    centerPanel.add(intvLabel);centerPanel.add(ifocusTF);
    add(centerPanel);
    add(buttonPanel, BorderLayout.SOUTH);
    add(statusBar, BorderLayout.SOUTH);
    // Registered only for the "cycleinterval" property, so propertyChange receives no other names
    // from this source.
    CommonResources.getCommonSettingsData().addPropertyChangeListener("cycleinterval", this);
  }

  /**
   * @return help resource
   */
  public String getHelpResource()
  {
    return helpResource;
  }
  
  /**
   * @return apply actionlistener
   */
  public ActionListener getApplyActionListener()
  {
    return editAL;
  }

  /**
   * reset field to the current cycle time
   */
  public void resetFields()
  {
    ifocusTF.setText(String.valueOf(CommonResources.getCommonSettingsData().getCycleTime()));
    // Apply is disabled after the text is set, so this call wins over anything triggered by
    // setText.
    buttonPanel.setEnabled(ButtonPanel.APPLY, false);
  }

  /**
   * enables/disables apply button variably
   */
  public void enableApplyIfNew()
  {
    String originalVal = String.valueOf(CommonResources.getCommonSettingsData().getCycleTime());
    String currVal = cycleInterval.getText().trim();
    // The comparison is textual. If the cycle time prints as "1.0", typing "1" or "1.00" still
    // enables Apply even though the number is the same.
    if (!(currVal.equals(originalVal)))
      {
        buttonPanel.setEnabled(ButtonPanel.APPLY, true);
      }
    else
      {
        buttonPanel.setEnabled(ButtonPanel.APPLY, false);
      }
    statusBar.clear();
  }

  class EditActionListener implements ActionListener
  {
    public void actionPerformed(ActionEvent e)
    {
      String str = cycleInterval.getText().trim();
      // check for valid number
      if (ValidApp.getRunInterval(str, statusBar))
	{
	  buttonPanel.setEnabled(ButtonPanel.APPLY, false);
        }
      cRes.getStatusBar().clear();
    }
  }


  public void propertyChange(PropertyChangeEvent pce)
  {
    // The new value is cast to String, so the "cycleinterval" property is expected to carry a
    // String.
    String newval = (String)pce.getNewValue();
    if (pce.getPropertyName().equals("cycleinterval") &&
	(!(newval.equals(cycleInterval.getText().trim()))))
      {
        // The text is set only when it differs from the trimmed field text. This avoids needless
        // document events when the change came from this field.
        cycleInterval.setText(newval);
      }
  }
}

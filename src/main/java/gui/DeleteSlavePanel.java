/*
 * Builds the panel for deleting a slave: a single combo of slave ids and an Apply button. Apply
 * reads the selected id, parses it as a short and passes it to the slave settings data's delSlave
 * together with "delete" and false. It then reports the id on this panel's status bar and clears
 * the shared one. The combo starts disabled. Both setPanelEnabled overloads ignore their second
 * argument and toggle the combo only when the multi flag is set. The slave settings data and the
 * runtime data get property change listeners in the constructor.
 */
package gui;

import misanix.MyListPropertyChangeListener;
import misanix.PRunPropertyChangeListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class DeleteSlavePanel extends EditSlavesD.LeafSubPanel
{
  DeleteSlavePanel outer;
  FrontEnd frontEnd;
  JLabel slavesLabel;
  JComboBox slaves;
  ActionListener delAL;
  String helpResource = "delslave.html";
  Dimension comboSize = new Dimension(140, 18);
  /**
   * The resource bundle comes from CommonResources.getGuiRes() and supplies the label, tooltip and
   * report texts.
   */
  ResourceBundle guiRes;

  DeleteSlavePanel(JFrame frontEnd,
                   String title, String tip,
                   Window parent,
                   CommonResources cRes)
  {
    super(title, tip, parent, cRes);
    this.frontEnd = (FrontEnd)frontEnd;
    outer = this;
    guiRes = CommonResources.getGuiRes();
    slavesLabel = new JLabel(guiRes.getString("slaveid_lab"));
    slaves = GuiFactory.createCombo("slaves", null, GuiFactory.UNDEF, null, slavesLabel,
                                    guiRes.getString("delslave_tp"),
                                    KeyEvent.VK_S, null);
    slaves.setPreferredSize(comboSize);
    // The combo is bound to the slave settings data, the same object whose delSlave performs the
    // deletion.
    slaves.addActionListener(new ComboListener(this, slaves,
                                               cRes.getSlaveSettingsData(),
                                               statusBar)
                             );
    delAL = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          String addr;
          int index;
          addr = (String)slaves.getSelectedItem();
          index = slaves.getSelectedIndex();
          // Apply expects a selected entry, so the index must not be -1 when assertions are on.
          assert (index != -1);
          assert (!(addr.equals(null)));
          delSlave(addr);
          cRes.getStatusBar().clear();
        }
      };
    buttonPanel.setApplyListener(delAL);
    // Apply starts disabled and is enabled elsewhere once a slave can be chosen.
    buttonPanel.setEnabled(ButtonPanel.APPLY, false);
    JPanel northPanel = GuiFactory.createPanel();
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    northPanel.setLayout(gridBag);
    // row 1
    GuiFactory.makeConstraints(constraints, 0, 0, 0, 1, 1, .5, .5,
                               5, 5,
                               GridBagConstraints.PAGE_START);
    gridBag.setConstraints(slavesLabel, constraints);
    GuiFactory.makeConstraints(constraints, 1, 0, 0, 1, 1, .5, .5,
                               5, 5,
                               GridBagConstraints.PAGE_START);
    gridBag.setConstraints(slaves, constraints);
    northPanel.add(slavesLabel);
    northPanel.add(slaves);
    add(northPanel, BorderLayout.NORTH);
    add(buttonPanel, BorderLayout.CENTER);
    add(statusBar, BorderLayout.SOUTH);
    // Without the multi flag, nothing in this class re-enables the combo, because both
    // setPanelEnabled overloads check that flag first.
    slaves.setEnabled(false);
    slavesLabel.setEnabled(false);
    cRes.getSlaveSettingsData().addPropertyChangeListener(new
      MyListPropertyChangeListener(this, slaves, cRes,
                                   cRes.getSlaveSettingsData()));
    cRes.getRuntimeData().addPropertyChangeListener(new
      PRunPropertyChangeListener(this, cRes.getSlaveSettingsData(),
                                 cRes)); 
  }                 

  public ActionListener getApplyActionListener()
  {
    return delAL;
  }

  public String getHelpResource()
  {
    return helpResource;
  }

  public void setPanelEnabled(boolean tf, int index)
  {
    // The index argument is not used; only the multi flag decides.
    if (cRes.getMultiFlag() == true)
      {
        slaves.setEnabled(tf);
        slavesLabel.setEnabled(tf);
      }
  }

  public void setPanelEnabled(boolean tf, JComponent jc)
  {
    if (cRes.getMultiFlag() == true)
      {
        slaves.setEnabled(tf);
        slavesLabel.setEnabled(tf);
      }
  }


  public void delSlave(String addr)
  {
    // The id must fit the short range, from -32768 to 32767, or parseShort throws
    // NumberFormatException. For example, "17" becomes 17.
    short sn = Short.parseShort(addr);
    cRes.getSlaveSettingsData().delSlave("delete", sn, false);
    // The id is shown in brackets after the localized prefix, for example "[17]".
    statusBar.setIMessage(guiRes.getString("delslave_i") + "[" + addr + "]");
  }
}

/*
 * Builds the panel for deleting one register: a slave combo above a register combo, with an Apply
 * button that removes the selected register address through Data.delReg. The register combo is
 * rebuilt from Data by setSlaveDependencies, which setSelectionDependencies calls when the
 * "slaves" combo is the source. Whether the combos and Apply are enabled depends on the multi
 * flag, on whether any registers exist and on whether the runtime is simulating or connected.
 * Property change listeners on the slave settings, slave data and runtime data are registered in
 * the constructor.
 */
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
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Register-deletion leaf panel; the constructor wires the combos, the Apply listener and the data
 * listeners, and the public methods adjust enablement afterwards.
 */
public class DeleteRegisterPanel extends EditSlavesD. LeafSubPanel
{
  /**
   * Refers to this panel itself and is assigned in the constructor.
   */
  DeleteRegisterPanel outer;
  FrontEnd frontEnd;
  // slave combo box
  JLabel slavesLabel;
  JComboBox slaves;
  // reg combo box
  JLabel regsLabel;
  JComboBox regsCombo;
  ActionListener delAL;
  String helpResource = "delreg.html";
  /**
   * One Dimension object serves as the preferred size for both combos.
   */
  Dimension comboSize = new Dimension(140, 18);
  SlaveSettings slaveSetsData;

  DeleteRegisterPanel(JFrame frontEnd, String title, String tip,
                  Window parent, CommonResources cRes)
  {
    super(title, tip, parent, cRes);
    this.frontEnd = (FrontEnd)frontEnd;
    // Read through the static CommonResources accessor; the same object later gets the list
    // listener for the slave combo.
    slaveSetsData = CommonResources.getSlaveSettingsData();
    outer = this;
    slavesLabel = new JLabel(guiRes.getString("slaveid_lab"));
    // The names "slaves" and "regs" passed here are the strings that setPanelEnabled(boolean,
    // JComponent) and setSelectionDependencies compare against getName().
    slaves = GuiFactory.createCombo("slaves", null, GuiFactory.UNDEF, null, slavesLabel,
                                    guiRes.getString("seledit_tp"),
                                    KeyEvent.VK_S, null);
    slaves.setPreferredSize(comboSize);
    delAL = new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          // Items come from setRegComboList as decimal address strings, so anything other than the
          // placeholder parses back to an int.
          String s = (String)regsCombo.getSelectedItem();
          String report;
          // The placeholder entry means nothing is chosen, so nothing is deleted.
          if (s.equals("Select Register"))
            {
              return;
            }
          // For example, a register with address 40001 is listed as "40001" and parsed back to
          // 40001 here.
          int addr = Integer.parseInt(s);
          report = guiRes.getString("confirm_delreg")
            + slaves.getSelectedItem() + "$"
            + addr + "]";
          // Apply is only enabled while registers exist, so at least one register is expected at
          // this point when assertions are on.
          assert (Data.getNumReg() > 0);
          Data.delReg(addr);
          // The report goes to this panel's status bar, and then the shared status bar from
          // CommonResources is cleared.
          statusBar.setIMessage(report);
          cRes.getStatusBar().clear();
        }
      };
    // Apply starts disabled until a register list exists.
    buttonPanel.setApplyListener(delAL);
    buttonPanel.setEnabled(ButtonPanel.APPLY, false);
    regsLabel = new JLabel(guiRes.getString("regaddr_lab"));
    regsCombo = GuiFactory.createCombo("regs", null, GuiFactory.UNDEF, null,
                                       regsLabel,
                                       guiRes.getString("selregdel_tp"),
                                       KeyEvent.VK_R, null);
    regsCombo.setPreferredSize(comboSize);
    // Both anonymous ComboListener subclasses only delegate to super. The slave combo is bound to
    // the slave settings data, and the register combo is bound to the slave data.
    slaves.addActionListener(new ComboListener(this, slaves,
                                               cRes.getSlaveSettingsData(),
                                               statusBar)
                             {
                               public void actionPerformed(ActionEvent evt)
                               {
                                 super.actionPerformed(evt);
                               }
                             });
    regsCombo.addActionListener(new ComboListener(this, regsCombo,
                                                  cRes.getSlaveData(),
                                                  statusBar)
                                {
                                  public void actionPerformed(ActionEvent evt)
                                  {
                                    super.actionPerformed(evt);
                                  }
                                });
    JPanel northPanel = GuiFactory.createPanel();
    GridBagLayout gridBag = new GridBagLayout();
    GridBagConstraints constraints = new GridBagConstraints();
    northPanel.setLayout(gridBag);
    // row 1
    GuiFactory.makeConstraints(constraints, 0, 0, 0, 1, 1, 0, 0,
                               5, 5,
                               GridBagConstraints.PAGE_START);
    gridBag.setConstraints(slavesLabel, constraints);
    GuiFactory.makeConstraints(constraints, 1, 0, 0, 1, 1, 0, 0,
                               5, 5,
                               GridBagConstraints.PAGE_START);
    gridBag.setConstraints(slaves, constraints);
    // row 2
    GuiFactory.makeConstraints(constraints, 0, 1, 0, 1, 1, 0, 0.9,
                               5, 5,
                               GridBagConstraints.PAGE_START);
    gridBag.setConstraints(regsLabel, constraints);
    GuiFactory.makeConstraints(constraints, 1, 1, 0, 1, 1, 0, 0.9,
                               5, 5,
                               GridBagConstraints.PAGE_START);
    gridBag.setConstraints(regsCombo, constraints);
    northPanel.add(slavesLabel);
    northPanel.add(slaves);
    northPanel.add(regsLabel);
    northPanel.add(regsCombo);
    add(northPanel, BorderLayout.NORTH);
    add(buttonPanel, BorderLayout.CENTER);
    add(statusBar, BorderLayout.SOUTH);
    // The slave side and the register side start disabled. They are enabled later through
    // setPanelEnabled or setSlaveDependencies.
    slaves.setEnabled(false);
    slavesLabel.setEnabled(false);
    setPartPanelEnabled(false);
    slaveSetsData.addPropertyChangeListener(new MyListPropertyChangeListener(this, slaves,
                                                                              cRes,
                                                                              slaveSetsData)

                                            );
    cRes.getSlaveData().addPropertyChangeListener(new MyListPropertyChangeListener(this,
                                                                                   regsCombo,
                                                                                   cRes,
                                                                                   cRes.getSlaveData())

                                                  );
    cRes.getRuntimeData().addPropertyChangeListener(new PRunPropertyChangeListener(this,
                                                                                   cRes.getSlaveSettingsData(),
                                                                                   cRes)

                                                  ); 
  }                 

  public String getHelpResource()
  {
    return helpResource;
  }

  public ActionListener getApplyActionListener()
  {
    return delAL;
  }

  /**
   * check for regs
   */
  public void enableApplyButtonIfNew()
  {
    boolean enable = true;
    // This test uses the register count in Data, not the combo contents. The next method tests the
    // combo's item count instead.
    if (Data.getNumReg() == 0)
      {
        enable = false;
      }
    buttonPanel.setEnabled(ButtonPanel.APPLY, enable);
  }

  /**
   * enables the apply button only when the
   * register combo has entries
   */
  public void enableApplyButtonUnlessNeedRegOrEntry()
  {
    boolean enable = true;
    if (regsCombo.getItemCount() == 0) enable = false;
    buttonPanel.setEnabled(ButtonPanel.APPLY, enable);
  }

  /**
   * sets the panel to be enabled
   * @param what - item to disabled: slaves
   * combo, or part (below) panel
   */
  public void setPanelEnabled(boolean tf, int what)
  {
    // what: SLAVES = slave combo, REGS = register part, SLAVEREGS = both. With the multi flag
    // false the slave combo keeps its constructor state of disabled.
    if (what == SLAVES)
      {
        if (cRes.getMultiFlag() == true)
          {
            slaves.setEnabled(tf);
            slavesLabel.setEnabled(tf);
          }
      }
    else if (what == REGS)
      {
        // The value of tf is passed on unchecked, so a caller enabling with tf true must make sure
        // the register combo already has items, or the assertion in setPartPanelEnabled fails.
        setPartPanelEnabled(tf);
      }
    else if (what == SLAVEREGS)
      {
        if (cRes.getMultiFlag() == true)
          {
            slaves.setEnabled(tf);
            slavesLabel.setEnabled(tf);
          }
        // An empty register combo keeps the register part disabled even when tf is true.
        if (regsCombo.getItemCount() == 0)
          {
            setPartPanelEnabled(false);
          }
        else
          {
            setPartPanelEnabled(tf);
          }
      }
    return;
  }

  /**
   * sets the panel to be enabled
   * @param jc - item to disabled: slaves
   * combo, or part (below) panel
   */
  public void setPanelEnabled(boolean tf, JComponent jc)
  {
    // This overload selects by component name instead of by constant. An unknown name does
    // nothing.
    if (jc.getName().equals("slaves"))
      {
        if (cRes.getMultiFlag() == true)
          {
            slaves.setEnabled(tf);
            slavesLabel.setEnabled(tf);
          }
      }
    else if (jc.getName().equals("regs"))
      {
        setPartPanelEnabled(tf);
      }
    else if (jc.getName().equals("panel"))
      {
        if (cRes.getMultiFlag() == true)
          {
            slaves.setEnabled(tf);
            slavesLabel.setEnabled(tf);
          }
        setPartPanelEnabled(tf);
      }
    return;
  }

  public void setSelectionDependencies(String number,
                                       JComponent source)
  {
    if (source.getName().equals("slaves"))
      {
        setSlaveDependencies();
      }
   else if (source.getName().equals("regs"))
     {
       // nothing to do - registers have no dependencies
     }
    else
      {
        // Only the "slaves" and "regs" components are expected here. Any other name is treated as
        // a wiring error.
        throw new IllegalArgumentException("unknown :" +
                                           source.getName());
      }
    return;
  }

  /**
   * refills the register combo; if there are no registers, or the
   * runtime is simulating or connected, the below panel and the
   * apply button are disabled, otherwise they are enabled.
   */
  public void setSlaveDependencies()
  {
    // The combo is cleared first because setRegComboList only appends. Without the clear, each
    // slave change would duplicate entries.
    setComponentChanges();
    assert (Data.getSlaveCount() == 
            SlaveSettings.getSlaveCount());
    // With no slaves, the register side is disabled here. The refill below then finds no registers
    // and disables it again.
    if (Data.getSlaveCount() == 0)
      {
        assert (slaves.getItemCount() == 0);
        assert (Data.getNumReg() == 0);
        setPartPanelEnabled(false);
        disableApplyButton();
      }
    if (setRegComboList() == false)
      {
        // no registers
        setPartPanelEnabled(false);
        disableApplyButton();
      }
    else
      {
        // Registers exist, but deleting is blocked while the runtime simulates or is connected.
        if (cRes.getRuntimeData().isSimulating() ||
            cRes.getRuntimeData().isConnected()
            )
          {
            setPartPanelEnabled(false);
            disableApplyButton();
          }
        else
          {
            setPartPanelEnabled(true);
            enableApplyButton();
          }
      }
  }

/**
 * clears the register combo and refreshes the panel
 */
  public void setComponentChanges()
  {
    // Removes every entry, including any placeholder. The repaint and revalidate calls make the
    // emptied combo show at once.
    regsCombo.removeAllItems();
    repaint();
    revalidate();
    return;
  }

  /**
   * set the enabled property's of the below part.
   * Enabling requires the register combo to have entries.
   * @param tf true to enable, false to disable
   */ 
  private void setPartPanelEnabled(boolean tf)
  {
    // Disabling is always allowed. Enabling requires at least one item, and this is checked only
    // when assertions are on.
    assert ((tf == false) || ((tf == true) &&
                              (regsCombo.getItemCount() > 0)));
    regsCombo.setEnabled(tf);
    regsLabel.setEnabled(tf);
    return;
  }

  /**
   * sets the register combobox list
   * @return true if list is set, false otherwise
   */
  boolean setRegComboList()
  {
    int len = Data.getNumReg();
    boolean rval = false;
    // Each register row becomes one item holding its address as a string. For example, with 3
    // registers the combo gets three items and the method returns true. With 0 registers the loop
    // is skipped and the method returns false.
    for (int i = 0; i < len; i++)
      {
        regsCombo.addItem(String.valueOf(
                                         Data.getRegByRow(i).getAddress()));
        rval = true;
      }
    repaint();
    revalidate();
    return rval;
  }
}

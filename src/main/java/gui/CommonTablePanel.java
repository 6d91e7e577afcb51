/*
 * Hosts one CommonTable in a settings leaf and applies its edited rows back to the slaves'
 * settings. Every table event recomputes Apply, except a MyTableModelEvent with code 2, which
 * turns it off outright. Apply writes every row, then either rebuilds the slaves' Modbus models or
 * updates which slaves answer masters, depending on modbusModels.
 */
package gui;

import data.Settings;
import data.SlaveSettings;

import misanix.MyListPropertyChangeListener_Tables;
import misanix.PRunPropertyChangeListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import uk.co.norrotec.util.ValueException;

/**
 * Preferences leaf that shows a table of slave settings. Apply copies each row into its slave's
 * settings and passes the change on to the Modbus side.
 */
@SuppressWarnings( "serial" )
public class CommonTablePanel extends EditSlavesD.LeafSubPanel {

  CommonTable table;
  CommonTableModel tableModel;
  String helpResource;
  /** true: the table edits the slaves' Modbus models; false: which slaves answer masters. */
  boolean modbusModels;
  ActionListener applyListener;

  CommonTablePanel(JFrame parent, String title, String applyName, Window dialog,
                   CommonTable table, String helpPage, boolean modbusModels,
                   CommonResources cRes) {
    super(title, applyName, dialog, cRes);
    this.table = table;
    this.tableModel = table.dataModel;
    this.helpResource = helpPage;
    this.modbusModels = modbusModels;
    // The table model reports its errors to this panel's status bar.
    tableModel.statusBar = statusBar;

    applyListener = new ActionListener() {
      public void actionPerformed(ActionEvent ae) {
        apply();
      }
    };
    buttonPanel.setApplyListener(applyListener);
    tableModel.addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e) {
        if (e instanceof MyTableModelEvent && ((MyTableModelEvent) e).getCode() == 2) {
          disableApplyButton();
        } else {
          enableApplyButtonIfNew();
        }
      }
    });

    JScrollPane scroller = new JScrollPane(table);
    scroller.setPreferredSize(new Dimension(450, 150));
    add(scroller, BorderLayout.NORTH);
    add(buttonPanel, BorderLayout.CENTER);
    add(statusBar, BorderLayout.SOUTH);
    // Enabled only while table.model.getModelNumber() is above zero; the int argument is ignored
    // by this class.
    setPanelEnabled(table.model.getModelNumber() > 0, 0);

    cRes.getSlaveSettingsData().addPropertyChangeListener(
        new MyListPropertyChangeListener_Tables(this, table, table.model));
    cRes.getRuntimeData().addPropertyChangeListener(
        new PRunPropertyChangeListener(this, table.model, cRes));
  }

  /**
   * Copies the rows into the slaves' settings, then into the Modbus side, so masters see the
   * change.
   */
  void apply() {
    // Any edit still open in a cell is cancelled, not committed, before the rows are read. Row i
    // is written into SlaveSettings.getSlaveSettings(i), so the rows must be in the same order as
    // those settings.
    resetEditingCell();
    for (int row = 0; row < tableModel.dataModel.size(); row++) {
      tableModel.setVal(SlaveSettings.getSlaveSettings(row), (Settings) tableModel.dataModel.get(row));
    }
    if (modbusModels) {
      try {
        CommonResources.getMenuBar().updateSlaveModbusModels();
      } catch (ValueException ve) {
        statusBar.setEMessage(ve.getMessage());
        return;
      }
    } else {
      cRes.getSlaveSettingsData().setModbusMultiSlave();
    }
    disableApplyButton();
  }

  void resetEditingCell() {
    table.resetEditingCell();
  }

  @Override
  public void resetFields() {
    // Reloads fresh copies from the model, dropping any edits, then turns Apply off.
    table.addAllEntries(table.model.getCopyAllData(), table);
    disableApplyButton();
  }

  @Override
  public void enableApplyButtonIfNew() {
    // Apply is on only while isAnyTableDataNew finds a row that differs from the stored settings.
    buttonPanel.setEnabled(ButtonPanel.APPLY, tableModel.isAnyTableDataNew());
  }

  @Override
  public void enableApplyButtonUnlessNeedRegOrEntry() {
    enableApplyButtonIfNew();
  }

  @Override
  public void setPanelEnabled(boolean enabled, int whichPanel) {
    table.setEnabled(enabled);
  }

  @Override
  public String getHelpResource() {
    return helpResource;
  }

  @Override
  public ActionListener getApplyActionListener() {
    return applyListener;
  }
}

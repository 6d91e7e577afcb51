package gui;

import data.Settings;

import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

/**
 * Table model for the tables of slave settings: one row a slave, holding an edited copy of the
 * slave's settings until the panel applies it.
 */
@SuppressWarnings( "serial" )
public abstract class CommonTableModel extends AbstractTableModel {
  protected String[] colNames = new String[0];
  protected Class[] colClasses = new Class[0];
  /** The rows: copies of the slaves' settings, in slave id order. */
  protected ArrayList dataModel = new ArrayList();
  protected StatusBar statusBar;
  protected CommonResources cRes;

  CommonTableModel(JFrame parent, CommonResources cRes) {
    this.cRes = cRes;
  }

  /** Copies each differing value of the edited settings into the live settings. */
  abstract void setVal(Settings live, Settings edited);

  /** Tells whether any value of the edited row differs from the original. */
  abstract boolean isAnyCellDataNew(Object orig, Object edited);

  /** Tells whether any row differs from the stored slave settings. */
  abstract boolean isAnyTableDataNew();

  @Override
  public int getRowCount() {
    return dataModel.size();
  }

  @Override
  public int getColumnCount() {
    return colNames.length;
  }

  @Override
  public String getColumnName(int col) {
    return colNames[col];
  }

  @Override
  public Class getColumnClass(int col) {
    return colClasses[col];
  }

  @Override
  public boolean isCellEditable(int row, int col) {
    // Column 0 is the slave id.
    return col != 0;
  }
}

/*
 * Two-column model over the Settings list in the inherited dataModel: slave id and whether the
 * slave is connected. Only the connected column can be written. setVal copies that flag between
 * Settings objects, and isAnyTableDataNew compares the list with cRes slave settings index by
 * index to choose which event setValueAt fires.
 */
package gui;

import data.Settings;

import java.util.ResourceBundle;

import javax.swing.JFrame;

public class SlavesConnectedTableModel extends CommonTableModel {

  JFrame parent;
  FrontEnd frontEnd;
  ResourceBundle exRes;

  SlavesConnectedTableModel(JFrame parent, CommonResources cRes) {
    super(parent, cRes);
    colNames = new String[]{
        "<html>Slave<br>Id</html>",
        "<html>Connected/<br>Disconnected</html>"};
    colClasses = new Class[]{String.class, Boolean.class};
    this.parent = parent;
    frontEnd = (FrontEnd) parent;
    exRes = cRes.getExRes();
  }

  public String toString() {
    return "(SlavesConnectedTableModel)";
  }

  public Object getValueAt(int row, int col) {
    Settings settings = (Settings) dataModel.get(row);

    switch (col) {
	case 0:
      return Short.valueOf(Short.toString(settings.getSlaveId()));

	case 1:
      return Boolean.valueOf(new Boolean(settings.getSlaveConnected()).toString());
      default:
      throw new IllegalArgumentException("Col[" + col + "]");
    }
  }

  /**
   * Only column 1 is writable; any other column throws.
   */
  public void setValueAt(Object o, int row, int col) {
    Settings settings = (Settings) dataModel.get(row);
    String s = o.toString().trim();
    String prop, value;
    prop = value = "";

    switch (col) {
	case 1:                                   //connected or disc
	  prop = "slaveconnected";

	  value = settings.getProperty(prop);
	  // The stored property text is compared with the trimmed new text, so an unchanged value
	  // breaks out without firing an event.
	  if (value.equals(s)) {
	    break;
	  }
	  settings.setProperty(prop, o);
	  // If any row still differs from the saved settings, only this cell is refreshed; otherwise a
	  // MyTableModelEvent with code 2 is fired.
	  if (isAnyTableDataNew()) {
	    fireTableCellUpdated(row, col);
	  } else {
	    fireTableChanged(new MyTableModelEvent(this, 2));
	  }
	  return;

        default:
	throw new IllegalArgumentException("Col [" + col + "]");
    }
  }

  void setVal(Settings set0, Settings set1) {
    // Starts at column 1 because the slave id is never copied; a model with more columns would
    // reach the default case and throw.
    for (int j = 1; j < colNames.length; j++) {
      switch (j) {
	case 1:
	  if (set0.getSlaveConnected() != set1.getSlaveConnected()) {
	    set0.setSlaveConnected(set1.getSlaveConnected());
	  }
	  break;
	default:
          throw new IllegalArgumentException("Col [" + j + "]");
      }
    }
  }

  boolean isAnyCellDataNew(Object o0, Object o1) {
    Settings set1 = (Settings) o0;
    Settings set2 = (Settings) o1;

    if (set2.getSlaveConnected() != set1.getSlaveConnected()) {
      return true;
    }
    return false;
  }

  boolean isAnyTableDataNew() {
    // Row i is paired with getSlaveSettings(i), so both lists must be in the same order.
    for (int i = 0; i < dataModel.size(); i++) {
      Settings set1 = cRes.getSlaveSettingsData().getSlaveSettings(i);
      Settings set2 = (Settings) dataModel.get(i);

      if (isAnyCellDataNew(set1, set2)) {
        return true;
      }
    }
    return false;
  }
}

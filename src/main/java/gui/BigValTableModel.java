/*
 * Presents one row per slave of the shared slave settings: the slave id plus three boolean flags
 * for byte order, word registers and word count. getValueAt reads each row's Settings from the
 * inherited dataModel list. setValueAt writes an edited flag back by property name, then compares
 * every row with the stored slave settings to choose which table event to fire. setVal and
 * isAnyCellDataNew handle only the three flag columns and never touch the slave id.
 */
package gui;

import data.Settings;

import java.util.ResourceBundle;

import javax.swing.JFrame;

/**
 * Table model for bigvaltab
 */
public class BigValTableModel extends CommonTableModel {
  JFrame parent;
  ResourceBundle exRes;
  FrontEnd frontEnd;

  BigValTableModel(JFrame parent, CommonResources cRes) {
    super(parent, cRes);
    // Column 0 is the slave id and has no case in setValueAt or setVal, so only columns 1 to 3 are
    // ever written back.
    colNames = new String[] { "<html>Slave<br>Id</html>",
        "<html>Little<br>Endian</html>", "<html>Holding/Input :<br>Word Registers</html>",
        "<html>Holding/Input :<br>Word Count</html>" };
    colClasses = new Class[] { String.class, Boolean.class, Boolean.class, Boolean.class };
    this.parent = parent;
    this.frontEnd = (FrontEnd)parent;
    this.exRes = CommonResources.getExRes();
  }

  @Override
public String toString() {
    return "(BigValTableModel)";
  }

  @Override
  public Object getValueAt(int row, int col) {
    Object result = null;
    Settings settings = (Settings) dataModel.get(row);
    switch (col) {
    case 0:
      // Round-trips the short through its decimal text, so the cell value is a Short object.
      result = Short.valueOf(Short.toString(settings.getSlaveId()));
      break;
    case 1:
      result = Boolean.valueOf(new Boolean(settings.getLittleEndian()).toString());
      break;
    case 2:
      result = Boolean.valueOf(new Boolean(settings.getWordRegs()).toString());
      break;
    case 3:
      result = Boolean.valueOf(new Boolean(settings.getWordCount()).toString());
      break;
    default:
      throw new IllegalArgumentException("Col[" + col + "]");
    }
    return result;
  }

  @Override
  public void setValueAt(Object value, int row, int col) {
    boolean item_new = true;
    Settings settings = (Settings) dataModel.get(row);
    // The trimmed text is compared with the stored property string, so value must not be null.
    String val = value.toString().trim();
    String propName = "";
    String oldVal = " [" + val + "] old [";

    switch (col) {
    case 1:
      propName = "littleendian";
      oldVal = settings.getProperty(propName);
      // Returns early, with no event fired, when the stored text already equals the new text. For
      // example, stored "true" edited to Boolean.TRUE gives "true" and changes nothing.
      if (oldVal.equals(val)) {
        return;
      }
      settings.setProperty(propName, value);
      break;
    case 2:
      propName = "wordregs";
      oldVal = settings.getProperty(propName);
      if (oldVal.equals(val)) {
        return;
      }
      settings.setProperty(propName, value);
      break;
    case 3:
      propName = "wordcount";
      oldVal = settings.getProperty(propName);
      if (oldVal.equals(val)) {
        return;
      }
      settings.setProperty(propName, value);
      break;
    default:
      throw new IllegalArgumentException("Col [" + col + "]");
    }
    // If any row still differs from the stored settings, only this cell is repainted. Otherwise a
    // whole-table MyTableModelEvent built with 2 is fired.
    item_new = isAnyTableDataNew();
    if(item_new) {
      fireTableCellUpdated(row, col);
    }
    else {
      fireTableChanged(new MyTableModelEvent(this, 2));
    }
  }


  @Override
void setVal(Settings dataModel, Settings renderModel) {
    // Starts at 1 so the slave id is skipped. With four column names, the loop runs cases 1 to 3
    // once each.
    for (int col = 1; col < colNames.length; col++) {
      switch (col) {
      case 1:
        if (dataModel.getLittleEndian() != renderModel.getLittleEndian()) {
          dataModel.setLittleEndian(renderModel.getLittleEndian());
        }
        break;
      case 2:
        if (dataModel.getWordRegs() != renderModel.getWordRegs()) {
          dataModel.setWordRegs(renderModel.getWordRegs());
        }
        break;
      case 3:
        if (dataModel.getWordCount() != renderModel.getWordCount()) {
          dataModel.setWordCount(renderModel.getWordCount());
        }
        break;
	  default:
	    throw new IllegalArgumentException("Col [" + col + "]");
      }
    }
  }

  @Override
boolean isAnyCellDataNew(Object orig, Object render) {
    // Compare this option with stored option
    boolean dataNew = false;
    Settings bigvalopt = (Settings) orig;
    Settings bigval = (Settings) render;
    // Any one of the three flags differing marks the row as new. The slave id is not compared.
    if ((bigval.getLittleEndian() != bigvalopt.getLittleEndian())
        || (bigval.getWordRegs() != bigvalopt.getWordRegs())
        || (bigval.getWordCount() != bigvalopt.getWordCount())) {
      dataNew = true;
    }
    return dataNew;
  }


  @Override
boolean isAnyTableDataNew() {
    // If anything is new return immediately
    boolean dataNew = false;
    int tableSize = dataModel.size();
    for (int i = 0; i < tableSize; i++) {
      // Row i is paired with slave settings index i, so rows must stay in the same order as the
      // stored slave list. The local name shadows the field, which is why the row value is read
      // through this.dataModel.
      Settings dataModel = CommonResources.getSlaveSettingsData().getSlaveSettings(i);
      Settings renderModel = (Settings) this.dataModel.get(i);
      if (isAnyCellDataNew(dataModel, renderModel)) {
        dataNew = true;
        // Stops at the first changed row, since one is enough to answer true.
        break;
      }
    }
    return dataNew;
  }
}

/*
 * Table model over the global register list in Data that shows eight columns per register and
 * writes accepted edits back into the Register objects. Edits pass through ValidApp checks, which
 * report on the frame's status bar; setValueAt clears that bar first. modelEnabled switches
 * between the normal edit rules and a reduced set. The synchronized update methods let other code
 * fire change events for one cell, the whole table or a row range, and the constructor casts
 * parent to FrontEnd, so the frame passed in must be one.
 */
package gui;

import data.Data;
import data.Register;

import error.EntryFieldException;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.JFrame;
import javax.swing.table.AbstractTableModel;

public class RegisterTableModel extends AbstractTableModel {

  /**
   * When false, isCellEditable allows only the Value column, plus the Radix column of
   * uint16/uint32 registers.
   */
  boolean modelEnabled = true;
  FrontEnd frontEnd;
  CommonResources cRes;
  ResourceBundle exRes;
  StatusBar statusBar;
  JFrame parent;

  void setModelEnabled(boolean flag) {
    modelEnabled = flag;
  }

  /**
   * Format of the Updated column, from hours down to milliseconds.
   */
  SimpleDateFormat fullTime = new SimpleDateFormat("HH:mm:ss.SSS");
  private short slaveid;

  protected String[] colNames = new String[]{"Address",
      "Name",
      "Value",
      "Type",
      "Radix",
      "RW",
      "Statement",
      "Updated"};
  /**
   * Must stay aligned index by index with colNames.
   */
  protected Class[] colClasses = new Class[]{Integer.class,
      String.class,
      String.class,
      String.class,
      String.class,
      Boolean.class,
      Boolean.class,
      String.class};

  public RegisterTableModel(JFrame parent, short slaveid, CommonResources cRes) {
    this.parent = parent;
    frontEnd = (FrontEnd) parent;
    this.slaveid = slaveid;
    this.cRes = cRes;
    exRes = cRes.getExRes();
    statusBar = frontEnd.getStatusBar();
  }

  public String toString() {
    return "RegisterTM";
  }

  public short getSlaveId() {
    return slaveid;
  }

  public int getColumnCount() {
    return 8;
  }

  public int getRowCount() {
    // The row count, and the rows read in getValueAt, come from Data rather than from slaveid.
    return Data.getNumReg();
  }

  public String getColumnName(int i) {
    return colNames[i];
  }

  public Class getColumnClass(int c) {
    return colClasses[c];
  }

  /**
   * Columns 0 to 7 map to register fields; any other index throws IllegalArgumentException.
   */
  public Object getValueAt(int row, int col) {
    Register nReg = Data.getNReg(row);

    switch (col) {
	case 0:                                   //Address col
	    return Integer.valueOf(Integer.toString(nReg.getAddress()));
	case 1:                                   //Name col
	    return nReg.getName();

	case 2:                                   //Value col
	    // The Value text comes from ValidApp.getValueForRadix, which is given the register.
	    return ValidApp.getValueForRadix(nReg);

	case 3:                                   //Type col
	    return nReg.getType();

	case 4:                                   //Radix col
	    return nReg.getRadix();

	case 5:                                   //RW col
	    return Boolean.valueOf(new Boolean(nReg.isWriteable()).toString());

	case 6:                                   //Stat
	    return Boolean.valueOf(new Boolean(nReg.isExpr()).toString());

	case 7:                                   //Updated
	    // getUpdated() holds a millisecond timestamp, shown as HH:mm:ss.SSS.
	    return fullTime.format(new Date(nReg.getUpdated().longValue()));
    }
    throw new IllegalArgumentException();
  }

  public boolean isCellEditable(int row, int col) {
    // Reads the Type column so that the Radix rules can depend on the register type.
    String s = (String) getValueAt(row, 3);

    if(modelEnabled) {
      //if model enabled, can only access below cols
      if ((col == 0) || (col == 7)) {
	return false;
      }
      // Radix stays fixed for float, signed and disc/coil types; setValueAt forces radix "10" when
      // the type switches to one of those, so the two rules agree.
      if (col == 4) {
	if (s.equals("float32") || s.equals("float64") ||
	    s.equals("int16") || s.equals("int32") ||
	    s.equals("disc/coil")) {
	  return false;
	}
      }
    } else {
      // && binds tighter than ||, so column 2 is always editable and column 4 only for
      // uint16/uint32.
      if ((col == 2) || 
          (col == 4) && (s.equals("uint16") || s.equals("uint32"))) {
	return true;
      } else {
	return false;
      }
    }
    return true;
  }

  public void setValueAt(Object val, int row, int col) {
    String newS = val.toString();
    double d;
    Register nReg = Data.getNReg(row);

    // Cleared first so that only messages from this edit remain visible.
    statusBar.clear();
    switch (col) {
	case 1: //name
      if (nReg.getName().equals(val.toString())) {
	return;
      }
      nReg.setName(val.toString());
      break;

	case 2: //val
	  // The old value is kept so that, after ValidApp.getRegVal accepts the text, a numerically
	  // equal result fires no update; for example, typing 10.0 over 10.
	  d = nReg.getVal();
      if (!ValidApp.getRegVal(newS, statusBar, nReg, false)) {
	return;
      }
      //nothing to update if the new val is numerically the same as the old val
      if (d == nReg.getVal()) {
        return;
      }
      break;

	case 3: //type
      if (newS.equals(nReg.getType())) {
	return;
      }
      if (!ValidApp.getRegType(newS, statusBar, nReg)) {
	return;
      }
      // These types get radix "10", which matches the locked Radix cell in isCellEditable.
      if ((newS.equals("float32")) || (newS.equals("float64")) || (newS.equals(
                      "int16")) || (newS.equals("int32")) || (newS.equals(
                      "disc/coil"))) {
        nReg.setRadix("10");
      }
      break;
      
	case 4: //radix
      if (nReg.getRadix().equals(val.toString())) {
	return;
      }
      nReg.setRadix(val.toString());
      break;

	case 5: //wr
      if (((Boolean) val).booleanValue() == nReg.isWriteable()) {
	return;
      }
      // Toggling is the same as storing val, because the check above proved the two differ.
      nReg.setWriteable(!nReg.isWriteable());
      break;
      
        // The Statement column fires a row update without changing the register.
        case 6: //expr
          break;
      default:
      throw new IllegalArgumentException();
    }
    // Reached only when something changed, because each unchanged case returns early.
    fireTableRowsUpdated(row, row);
  }

  public synchronized void updateRegisterTableEntry(int address, int column,
      short slaveid) throws EntryFieldException {
    int row = -1;

    try {
      // An unknown address/slave pair raises EntryFieldException, which propagates to the caller,
      // so no event fires for row -1.
      row = Data.getRegRowByAddrAndSlave(address, slaveid);
    } catch (EntryFieldException efe) {
      throw efe;
    }
    fireTableCellUpdated(row, column);
  }

  public synchronized void updateAllRegisterTable() {
    fireTableDataChanged();
  }

  public synchronized void updateRegisterTable(boolean add, int startRow, int endRow) {
    if (add) {
      fireTableRowsInserted(startRow, endRow);
    } else {
      // Fires one single-row deletion at startRow per removed row, because each removal shifts the
      // next row up into startRow; for example, rows 3..5 give three events for row 3.
      for (int i = startRow; i <= endRow; i++) {
        fireTableRowsDeleted(startRow, startRow);
      }
    }
  }
}

/*
 * Maps each Settings row of the data model onto ten columns: slave id, then base and count for
 * holding registers, input registers, discrete inputs and coils, then a byte-swap flag. Reads box
 * each getter's value. Edits to columns 1 to 8 go through ValidApp base or size checks, which
 * report into the status bar, and column 9 is stored as a property. After an accepted edit, the
 * rows are compared with the slave settings to choose which table event to fire.
 */
package gui;

import data.Settings;

import java.util.ResourceBundle;

import javax.swing.JFrame;

@SuppressWarnings( "serial" )
public class AddrMapTableModel extends CommonTableModel {
 
 private String[] titles;
  JFrame parent;
  FrontEnd frontEnd;
  ResourceBundle exRes;

  AddrMapTableModel(JFrame parent, CommonResources cRes) { 
	super(parent, cRes);
    colNames =  new String[] { "<html>Slave<br>Id<br></html>","<html>Hold:<br>Base</html>",
    		"<html>Hold:<br>No.</html>", "<html>Input:<br>Base</html>","<html>Input:<br>No.</html>",
    		"<html>Disc:<br>Base</html>", "<html>Disc:<br>No</html>", 
    		 "<html>Coil:<br>Base</html>", "<html>Coil:<br>No</html>", "<html>C/D:<br>Swap</html>"};  
    		 
    colClasses = new Class[] { String.class, String.class, String.class, String.class,String.class,
    		String.class, String.class, String.class, String.class, Boolean.class  };
    		
    		titles = new String[] { "SlaveId", "Hold: Base", "Hold: No. ", "Input: Base","Input: No.",
    				"Disc: Base", "Disc: No.", "Coil: Base", "Coil: No.", "C/D: Swap: "};  
    this.parent= parent;
    this.frontEnd= (FrontEnd)parent;
    this.exRes= CommonResources.getExRes();
  } // constructor

  public String toString() {
    return "(AddrMapTableModel)";
  }

  /**
   * Each value makes a string round trip back to its own type, so a hold base of 100 becomes the
   * Integer 100. Column 0 yields a Short and column 9 a Boolean, and any column outside 0 to 9
   * throws IllegalArgumentException.
   */
  public Object getValueAt(int row, int col) {

	Settings obnow = (Settings)dataModel.get(row);

    switch(col) {
      case 0:{return( Short.valueOf(Short.toString(obnow.getSlaveId())));}
      case 1:{return(Integer.valueOf(Integer.toString(obnow.getHBase())));}
      case 2:return(Integer.valueOf(Integer.toString(obnow.getHSize())));
      case 3:return(Integer.valueOf(Integer.toString(obnow.getIBase())));
      case 4:return(Integer.valueOf(Integer.toString(obnow.getISize())));
      case 5:return(Integer.valueOf(Integer.toString(obnow.getDBase())));
      case 6:return(Integer.valueOf(Integer.toString(obnow.getDSize())));
      case 7:return(Integer.valueOf(Integer.toString(obnow.getCBase())));
      case 8:return(Integer.valueOf(Integer.toString(obnow.getCSize())));
      case 9:return(Boolean.valueOf( new Boolean(obnow.getByteSwap()).toString()));
      default: throw new IllegalArgumentException("Col ["+col+"]");

    }

  } // getValueAt

  /**
   * Column 0 has no case, so an edit there reaches default and throws. For columns 1 to 8, a false
   * result from ValidApp returns early with no event fired.
   */
  public void setValueAt(Object value, int row, int col) {
	Settings obnow = (Settings)dataModel.get(row);
    short slvId=obnow.getSlaveId();
    String narrow = value.toString().trim(); 
    
    switch(col) {

      case 1:
          if (!ValidApp.getBaseEntry(narrow, col, "hbase", slvId, obnow, statusBar)) {
           return; // invalid entry: the status bar shows the prompt
          }
      break;
      case 2:
          if (!ValidApp.getSizeEntry(narrow, col, "hsize", slvId, obnow, statusBar)) {
           return;
          }
      break;
      case 3:
          if (!ValidApp.getBaseEntry(narrow, col, "ibase", slvId, obnow, statusBar)) {
           return;
          }
      break;
      case 4:
          if (!ValidApp.getSizeEntry(narrow, col, "isize", slvId, obnow, statusBar)) {
           return;
          }
      break;
      case 5:
          if (!ValidApp.getBaseEntry(narrow, col, "dbase", slvId, obnow, statusBar)) {
           return;
          }
      break;
      case 6:
          if (!ValidApp.getSizeEntry(narrow, col, "dsize", slvId, obnow, statusBar)) {
           return;
          }
      break;
      case 7:
          if (!ValidApp.getBaseEntry(narrow, col, "cbase", slvId, obnow, statusBar)) {
           return;
          }
      break;
      case 8:
          if (!ValidApp.getSizeEntry(narrow, col, "csize", slvId, obnow, statusBar)) {
           return;
          }
      break;
      case 9: String strid="byteswap";
        // A byte-swap entry whose text equals the stored property returns without firing an event.
        if(obnow.getProperty(strid).equals(narrow))return;
        obnow.setProperty(strid,value);
        break;
      default:  
          throw new IllegalArgumentException("Col ["+col+"]");

      } // case


// When any row now differs from the slave settings, only the edited cell is reported; otherwise a
// MyTableModelEvent with code 2 is fired.
if(isAnyTableDataNew())
    	this.fireTableCellUpdated( row, col); 
      else
      this.fireTableChanged(new MyTableModelEvent(this, 2));
	
 } //setValueAT


// copies every differing value of obnew into obnow

void setVal(  Settings obnow, Settings obnew) {


  // j runs from 1 to colNames.length - 1, so with ten names it visits columns 1 to 9 and never
  // copies the slave id. A setter is called only when its value differs.
  for(int j=1; j<this.colNames.length; j++) {


    switch(j){
      case 9: if(obnew.getByteSwap()!=obnow.getByteSwap())obnow.setByteSwap(obnew.getByteSwap()); break;
      case 1: if(obnew.getHBase()!=obnow.getHBase())obnow.setHBase(obnew.getHBase()); break;
      case 2: if(obnew.getHSize()!=obnow.getHSize())obnow.setHSize(obnew.getHSize()); break;
      case 3: if(obnew.getIBase()!=obnow.getIBase())obnow.setIBase(obnew.getIBase()); break;
      case 4: if(obnew.getISize()!=obnow.getISize())obnow.setISize(obnew.getISize()); break;
      case 5: if(obnew.getDBase()!=obnow.getDBase())obnow.setDBase(obnew.getDBase()); break;
      case 6: if(obnew.getDSize()!=obnow.getDSize())obnow.setDSize(obnew.getDSize()); break;
      case 7: if(obnew.getCBase()!=obnow.getCBase())obnow.setCBase(obnew.getCBase()); break;
      case 8: if(obnew.getCSize()!=obnow.getCSize())obnow.setCSize(obnew.getCSize()); break;

       default: throw new IllegalArgumentException("Col ["+j+"]");
      } // switch

    } // for
   
 }// setVal

 //  
 //  Only tells whether any value of the row changed
 //

 boolean isAnyCellDataNew(Object orig, Object mut){
	// Both objects must be Settings. The slave id is left out of the comparison, so two rows with
	// different ids but equal fields count as unchanged.
	Settings temp = (Settings)orig;
	Settings siverOfBear = (Settings)mut;

	if (siverOfBear.getHBase()==temp.getHBase() && siverOfBear.getHSize()==temp.getHSize()
			&& siverOfBear.getIBase()==temp.getIBase() && siverOfBear.getISize()==temp.getISize()
			&& siverOfBear.getDBase()==temp.getDBase() && siverOfBear.getDSize()==temp.getDSize()
			&& siverOfBear.getCBase()==temp.getCBase() && siverOfBear.getCSize()==temp.getCSize()
			&& siverOfBear.getByteSwap()==temp.getByteSwap()) {
		return false;
	}

     return true;
} // isAnyCellDataNew


// iterate on all datamodel contents, get similar from slavesettings, check
boolean isAnyTableDataNew() { 
    
   Object mut=null;
   Object orig=null;
   // Rows are paired by position with getSlaveSettings(row), so the check holds only while the
   // model and the slave settings list slaves in the same order; an empty model returns false.
   for(int row=0; row<this.dataModel.size(); row++) {
      
      orig=CommonResources.getSlaveSettingsData().getSlaveSettings(row); 
      mut=this.dataModel.get(row);
      if(isAnyCellDataNew(orig,mut)==true)
        return true;
   }

   return false;

  } // isAnyTableDataNew



} // AddrMapTableModel

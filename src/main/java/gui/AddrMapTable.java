/*
 * Shows the address-mapping rows of a CommonTableModel as a table. Each of its ten columns gets a
 * tooltip and a preferred width of 50, and rows are ordered by slave id when compared.
 */
package gui;

import data.ModelI;
import data.Settings;

import java.util.Comparator;

import javax.swing.JFrame;
import javax.swing.table.TableColumnModel;

@SuppressWarnings( "serial" )
class AddrMapTable extends CommonTable implements Comparator {
	 
 AddrMapTable(CommonTableModel ctm, JFrame parent,
              ModelI guiData, CommonResources cRes) {
  super(ctm,parent, cRes, guiData); 
  	
  toolTips = new String[] {
          "Slave id: number representing slave",
          "Holding Register - base address",
          "Holding Register - number of addresses",
          "Input Register - base address",
          "Input Register - number of addresses",
          "Discrete Input - base address",
          "Discrete input - number of addresses",
          "Coil - base address",
          "Coil - number of addresses",
          "Coil/Discrete input: swap bytes" 
        };
        
   TableColumnModel tcm= this.getColumnModel();     
   
   // wdh is set once and never changed, so every column gets the same width of 50.
   for(int j=0, wdh=50; j<tcm.getColumnCount();j++)  {
  	 
     tcm.getColumn(j).setPreferredWidth(wdh); 
   }                                                                               
       
  } // constructor

  public String toString() {
    return "Address Mapping";
  }

  //
  // Object o1 and o2 are instances of Settings
  //
  public int compare(Object o1, Object o2) {
     // Both arguments must be Settings or the casts throw ClassCastException; their two slave ids
     // go to the compare overload that takes them.
     return compare(((Settings)o1).getSlaveId(), ((Settings)o2).getSlaveId());
  }
  
  
  
} // AddrMapTable

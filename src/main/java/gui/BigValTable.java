/*
 * Shows the 32/64-bit value settings of a CommonTableModel, one row per slave, with tooltips for
 * four columns: slave id, word order, word registers and word count.
 */
package gui;

import data.ModelI;
import data.Settings;

import java.util.Comparator;

import javax.swing.JFrame;

@SuppressWarnings( "serial" )
class BigValTable extends CommonTable implements Comparator {
 
 BigValTable(CommonTableModel ctm, JFrame pframe, ModelI cudm, CommonResources cRes) {
  super(ctm,pframe, cRes, cudm);
toolTips = new String[] {
		  	"Slave id: number representing slave",
            "Little Endian: the order of words within 2-word and 4-word values",
            "Holding/Input: Word Registers:",
            "Holding/Input: Word Count: "          
    };  
 
  } // constructor

  public String toString() {
    return "32/64-bit Values";
  }

  public int compare(Object o1, Object o2) {
    // Orders Settings rows by slave id; arguments of any other type make the casts throw.
    return compare(((Settings)o1).getSlaveId(), ((Settings)o2).getSlaveId());
  }



} // BigValTable

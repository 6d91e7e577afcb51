/*
 * Table of slave ids with their connected flags, showing one tooltip per column and ordering
 * Settings rows by slave id.
 */
package gui;

import data.ModelI;
import data.Settings;

import java.util.Comparator;

import javax.swing.JFrame;

class SlavesConnectedTable extends CommonTable implements Comparator {

  SlavesConnectedTable(CommonTableModel atModel,
                       JFrame parent,
                       ModelI data, CommonResources cRes) {
    super(atModel, parent, cRes, data);
    toolTips = new String[]{
      "Slave id: number representing slave",
      "Checked if slave should respond to master(s) (default)"
    };
  }

  public String toString() {
    return "Slaves Connected";
  }

  /**
   * Casts both arguments to Settings and passes their slave ids to compare.
   */
  public int compare(Object si1, Object si2) {
    return compare(((Settings)si1).getSlaveId(), ((Settings)si2).getSlaveId());
  }
}

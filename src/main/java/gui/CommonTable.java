package gui;

import data.ModelI;
import data.Settings;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.table.JTableHeader;

/**
 * Table of slave settings, one row a slave in slave id order, kept in step with the slave list.
 * Subclasses set the column tooltips and order the rows (they implement Comparator).
 */
@SuppressWarnings( "serial" )
class CommonTable extends JTable implements TargetItemComponentI {

  /** One tooltip per column header, read when shown. */
  String[] toolTips = new String[0];
  CommonTableModel dataModel;
  ModelI model;

  CommonTable(CommonTableModel ctm, JFrame parent, CommonResources cRes, ModelI model) {
    super(ctm);
    this.dataModel = ctm;
    this.model = model;
    getTableHeader().setReorderingAllowed(false);
    addAllEntries(model.getCopyAllData(), this);
  }

  @Override
  protected JTableHeader createDefaultTableHeader() {
    return new JTableHeader(columnModel) {
      @Override
      public String getToolTipText(MouseEvent e) {
        int col = columnAtPoint(e.getPoint());
        return col >= 0 && col < toolTips.length ? toolTips[convertColumnIndexToModel(col)] : null;
      }
    };
  }

  /**
   * Orders two slave ids.
   */
  int compare(int a, int b) {
    return a < b ? -1 : (a == b ? 0 : 1);
  }

  /**
   * Drops an edit in progress.
   */
  void resetEditingCell() {
    if (isEditing()) {
      getCellEditor().cancelCellEditing();
    }
  }

  /** Index of the row of a slave id, or -1. */
  private int rowOf(String id) {
    for (int i = 0; i < dataModel.dataModel.size(); i++) {
      if (String.valueOf(((Settings) dataModel.dataModel.get(i)).getSlaveId()).equals(id)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public void addAllEntries(Object obj, TargetItemComponentI source) {
    resetEditingCell();
    dataModel.dataModel.clear();
    if (obj != null) {
      dataModel.dataModel.addAll((ArrayList) obj);
    }
    dataModel.fireTableDataChanged();
  }

  @Override
  public void insertEntry(Object obj, TargetItemComponentI source) {
    resetEditingCell();
    int row = Collections.binarySearch(dataModel.dataModel, obj, (Comparator) this);
    if (row >= 0) {
      return;
    }
    row = -(row + 1);
    dataModel.dataModel.add(row, obj);
    dataModel.fireTableRowsInserted(row, row);
  }

  @Override
  public void removeEntry(Object obj, TargetItemComponentI source) {
    resetEditingCell();
    int row = rowOf(String.valueOf(obj));
    if (row >= 0) {
      dataModel.dataModel.remove(row);
      dataModel.fireTableRowsDeleted(row, row);
    }
  }

  @Override
  public void removeAllEntries(TargetItemComponentI source) {
    addAllEntries(null, source);
  }

  @Override
  public void setSelectedListItem(String str) {
    int row = rowOf(str);
    if (row >= 0) {
      setRowSelectionInterval(row, row);
    }
  }
}

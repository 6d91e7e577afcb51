/*
 * Shows one slave's registers in a single-selection table and keeps the table's selected row in
 * step with the selected register held in the shared slave Data. Column 0 holds each row's
 * register address, and it maps rows and addresses both ways. The constructor sets renderers for
 * the value, type and radix columns, combo editors for type and radix, and a button editor for
 * column 6 that opens the edit preferences panel. A user click goes through valueChanged, which
 * writes the address to Data and fires "selectedlistitem". The listener on that property moves the
 * selection when another view changes it, and comparing old and new rows stops the two from
 * looping.
 */
package gui;

import data.Data;
import data.SlaveSettings;

import misanix.DRunPropertyChangeListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

class ATable extends JTable implements TargetComponentI {

     AbstractTableModel slavemodel; // RegisterTableModel
     JFrame        parent;
     FrontEnd      frontEnd;   // parent
     ATable        outer;
     CommonResources    cRes;
     ResourceBundle       guiRes;
     SlaveSettings        slaveSetsData;
     Data                 slaveRegsData;
     /**
      * Static, so every ATable shares one editor; each constructor clears it, and
      * setupTextAreaEditor then replaces it.
      */
     static TextAreaEditor exprEditor;    // of statements
     JComboBox             typecombobox;
     JComboBox             radixcombobox;

    ATable(AbstractTableModel model,
           JFrame par,
           CommonResources cres) {
      super(model);
      slavemodel = model;
      cRes = cres;
      guiRes = cRes.getGuiRes();
      slaveSetsData = cRes.getSlaveSettingsData();
      slaveRegsData = cRes.getSlaveData();
      exprEditor = null;
      parent    = par;
      // The parent frame must be a FrontEnd; any other JFrame makes this cast throw
      // ClassCastException.
      frontEnd = (FrontEnd)par;
      outer     = this;
      setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      TableColumnModel cmodel = getColumnModel();
      // Column indices are fixed: 2 is the value, 3 the type, 4 the radix, and setupTextAreaEditor
      // uses 6, so the model needs at least seven columns.
      TableColumn      fn = cmodel.getColumn(2);
      TableColumn      ftype = cmodel.getColumn(3);
      TableColumn      frndx = cmodel.getColumn(4);

      DefaultTableCellRenderer rightrenderer =    // val column
            new DefaultTableCellRenderer();
      rightrenderer.setHorizontalAlignment(SwingConstants.RIGHT);
      fn.setCellRenderer(rightrenderer);

      DefaultTableCellRenderer centrerenderer =   // type & radix columns
            new DefaultTableCellRenderer();
       centrerenderer.setHorizontalAlignment(SwingConstants.CENTER);
      ftype.setCellRenderer(centrerenderer);
      frndx.setCellRenderer(centrerenderer);

      setupComboBoxEdType();
      setupComboBoxEdRadix();
      setupTextAreaEditor();

      // Only the "selectedlistitem" property reaches MyPropertyChangeListener, whereas the runtime
      // listener hears every property of the runtime data.
      cRes.getSlaveData().addPropertyChangeListener(
                          "selectedlistitem",
                           new MyPropertyChangeListener());
                          //  run listeners
      cRes.getRuntimeData().addPropertyChangeListener(
            new DRunPropertyChangeListener(frontEnd,this,cRes.getSlaveData(),cRes));
    } //-----------------------------------ATABLE(con)

    @Override
    public String toString(){return "ATable";}

  RegisterTableModel getTableModel(){
    return (RegisterTableModel) slavemodel;}

  /**
   * Returns without action when there are no slaves. Otherwise it cancels any open cell edit
   * before it enables or disables the selected slave's model, so a half-typed value is dropped,
   * not committed.
   */
  public void setTargetEnabled(boolean enb){
    if (slaveSetsData.getSlaveCount()== 0) return;
    RegisterTableModel  am = frontEnd.getAModel(
    slaveSetsData.getSelectedSlaveId());
    resetEditingCell();
        am.setModelEnabled(enb);
  }

  /**
   * These string-keyed variants do nothing for this table.
   */
  public void setTargetSelection(String sel, boolean sel2){}

  public void setTargetEnabled(String enb, boolean enb2){}

  /**
   * Cancelling rather than stopping the edit drops the editor's value without writing it to the
   * model.
   */
  void resetEditingCell(){
    if (this.isEditing()) {
      TableCellEditor ceditor = getCellEditor();
      ceditor.cancelCellEditing();}
  }



// Keeps the table's selected row in step with the selected register.


  class MyPropertyChangeListener implements PropertyChangeListener {

    @Override
    public String toString(){return "ATable.MyPropertyChListen";}

    /**
     * An empty new value clears the selection. Any other value must be a decimal address: "40"
     * selects the row whose column 0 holds 40. Other text makes parseInt throw, and an address
     * with no row throws IllegalArgumentException from getIndexForRegAddress.
     */
    public void propertyChange(PropertyChangeEvent evt) {   // change of selected register
      Object           nw = evt.getNewValue();// event value
      outer.revalidate();
      outer.repaint();
      if ("".equals(nw)) {
        outer.clearSelection();
        return;}
      int oldndx = getSelection();  // current selected row in table
      String newadd = (String)nw;   // new address selected in another
      int newndx = getIndexForRegAddress(
                Integer.parseInt(newadd));
      // Leaving an unchanged row alone stops setRowSelectionInterval from firing valueChanged
      // again.
      if (oldndx != newndx) setNewSelection(
           Integer.parseInt(newadd));  // but only if needs changing
    } //-------------------------------propertyChange  (MyPCListener)
  }



  /**
   * Replaces the selection with the address's row, then scrolls so that row's first cell is
   * visible.
   */
  void setNewSelection(int newadd){
    outer.clearSelection();
    int maprow = getIndexForRegAddress(
                newadd);
    outer.setRowSelectionInterval(maprow,maprow);
    outer.scrollRectToVisible(
      outer.getCellRect(maprow,0,true));
  }



  /**
   * Returns the table's selected row index, or -1 when nothing is selected.
   */
  private int getSelection() {
    int rw = -1;
    int ax = -1;
    int mx = -1;
    String is ="";
    ListSelectionModel selectionModel =
     getSelectionModel();
    if (selectionModel.isSelectionEmpty()) {
      is+="[no selection]";
    } else {
      ax = selectionModel.getMinSelectionIndex();
      mx = selectionModel.getMaxSelectionIndex();
      for (int i = ax; i <= mx; i++) {
        if (selectionModel.isSelectedIndex(i)) {
          is+=" index newi ["+i+"]";
          rw = ax;}
        else {
          is+=" index old ["+i+"]";
          rw = ax;}}
    }
  return outer.getSelectedRow();
  }   // end getSelection()


   /**
    * Scans column 0 row by row. The Integer is unboxed for ==, so values are compared, not
    * references. A missing address throws rather than returning -1.
    */
   int getIndexForRegAddress(int regadd){
    for (int i = 0; i < outer.getRowCount(); i++) {
      Integer row0add = (Integer)getValueAt(i,0);
      if (row0add == regadd) return i;    // returns table row index
    }
    throw new IllegalArgumentException("No register at that index");
  }


   @Override
   public void valueChanged(ListSelectionEvent e)   {
    String           s = "****valueChanged  ATABLE.ListSelectionListener";
    // The JTable handler runs first so the table's own selection handling still takes place.
    super.valueChanged(e);
    s+="first-index ["+e.getFirstIndex()+
       "]last-index["+e.getLastIndex()+
       "] val-is-adjusting["+e.getValueIsAdjusting()+
       "]\n\tevent source: ["+e.getSource()+"]";
    // Events fired while a selection is still being adjusted are ignored, so only the final
    // selection is published.
    if (e.getValueIsAdjusting()) {
      return;
    }
    int indx = getSelection();
    String prev = slaveRegsData.getSelectedRegister();
    // Nothing is published while the shared selection is empty.
    if (prev.equals("")) return;
    assert indx < Data.getNumReg();
    assert indx < slavemodel.getRowCount();
    if ( indx != -1) {
      String current = getAddressForRegAtIndex(indx);
      // Only a changed address is published. For example, if row 3 holds 105 and Data holds "104",
      // the address changes and the event fires; a repeat of 105 would not fire again.
      if (!current.equals(prev)) {
        slaveRegsData.setSelectedRegister(current);
        slaveRegsData.firePropertyChange("selectedlistitem",null,current);} // indicates new row selection
     }
  }   //----------------------valueChanged   (ATABLE  ListSelection listener)

  /**
   * Turns the Integer in column 0 into the decimal string used by Data and the listener; index -1
   * gives null.
   */
  String getAddressForRegAtIndex(int index){
    if (index == -1) return null;
    return String.valueOf(((Integer)getValueAt(index,0)).intValue());
  }


  /**
   * The items are bundle labels in a fixed order, and the editor puts the chosen label into column
   * 3.
   */
  void setupComboBoxEdType(){
    typecombobox = new JComboBox();
    typecombobox.addItem(guiRes.getString("int1"));
    typecombobox.addItem(guiRes.getString("uint16"));
    typecombobox.addItem(guiRes.getString("uint32"));
    typecombobox.addItem(guiRes.getString("int16"));
    typecombobox.addItem(guiRes.getString("int32"));
    typecombobox.addItem(guiRes.getString("float32"));
    typecombobox.addItem(guiRes.getString("float64"));
    TableColumn coltype = getColumnModel().getColumn(3);
    coltype.setCellEditor(new DefaultCellEditor(typecombobox));
  }

  void setupComboBoxEdRadix(){
    radixcombobox= new JComboBox();
    radixcombobox.addItem(guiRes.getString("radix2"));
    radixcombobox.addItem(guiRes.getString("radix8"));
    radixcombobox.addItem(guiRes.getString("radix10"));
    radixcombobox.addItem(guiRes.getString("radix16"));
    TableColumn colrad = getColumnModel().getColumn(4);
    colrad.setCellEditor(new DefaultCellEditor(radixcombobox));
  }

  /**
   * The button acts only when column 6 is the selected column. It restores the edit preferences
   * dialog to its normal state, shows it if hidden, switches to the statement row's panel and
   * brings it to the front.
   */
  void setupTextAreaEditor(){
    JButton b  = new JButton();
    exprEditor = new TextAreaEditor(b);
    TableColumn coletfn= getColumnModel().getColumn(6);
    coletfn.setCellEditor(exprEditor);
/*                   launch edit pref panel here  */
    b.addActionListener(
      new ActionListener() {
      @Override
      public void actionPerformed(ActionEvent ae){
        int ey = getSelectedColumn();
        if (ey == 6) {
          EditPref editPref = cRes.getEditPref();
          ((JFrame)editPref.getDialog()).setExtendedState(
                   JFrame.NORMAL);
          if ( editPref.isVisible()) {
            editPref.setVisiblePanel(
                      editPref.getStatementRow());}
       else{editPref.setVisible(true);
            editPref.setVisiblePanel(
                      editPref.getStatementRow());}
            editPref.getDialog().toFront();
        }
        else {return;}
        }});
      }   // end setupTextAreaEditor()

}

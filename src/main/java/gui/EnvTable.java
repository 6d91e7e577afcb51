package gui;

import data.EnvData;
import data.RuntimeData;

import misanix.DRunPropertyChangeListener;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Table over the environment register model: column 0 holds register names, 1 the value, 2 the
 * type, 3 the radix and 4 the expression. The row selection is kept in step with the
 * "selectedlistitem" property of EnvData in both directions.
 */
class EnvTable extends JTable implements TargetComponentI {

	public String toString() {
		return "EnvTable";
	}
	
	public void setTargetEnabled(boolean enable) {
		// Cancelling the edit drops any half-typed value, so nothing is written to the model after
		// it is disabled.
		resetEditingCell();
		envmodel.setModelEnabled(enable);
	}
	
	public void setTargetSelection(String regname, boolean bit) {
		return;
	}
	
	public void setTargetEnabled(String reg, boolean bit) {
		return;
	}

	void resetEditingCell() {

		if (isEditing()) {
			getCellEditor().cancelCellEditing();
		}
		return;
	}
	
	
	EnvTable outer;
	class MyPropertyChangeListener implements PropertyChangeListener {
		public String toString() {
			return "EnvTable.MyPropertyChListen";
		}
		public void propertyChange(PropertyChangeEvent e) {
			Object newval = e.getNewValue();

			outer.revalidate();
			outer.repaint();

			// if the listitem is "", then nothing is
			// selected..
			//clear the selection and return
			if (newval == "") {
				outer.clearSelection();
				return;
			}

			// new selection is different than current sel
			if (getSelection() != getIndexForRegName((String) newval)) {
				// Reselect only when the index differs. Selecting a row runs valueChanged, which
				// can fire "selectedlistitem" again, and skipping an equal selection ends that
				// round trip.
				setNewSelection((String) newval);
			}
		
		}
		
	}
	
	void setNewSelection(String selRegName) {

		outer.clearSelection();
		// roll thru the table, looking for index
		int ind = getIndexForRegName(selRegName);
		// getIndexForRegName throws when the name is not in column 0, so selRegName must be a
		// listed register.
		outer.setRowSelectionInterval(ind, ind);
		// Scroll so the newly selected row is on screen; true includes the cell spacing in the
		// rectangle.
		Rectangle rect = getCellRect(ind, 0, true);
		
		scrollRectToVisible(rect);
		
	}
	
	// return the first index in the selection
	private int getSelection() {

		// debug -show change in present selection
		String dbgString = "";

		// debug -end

		int lowerIndex = -1, higherIndex = -1;

		// row selection
		ListSelectionModel lsm = 		getSelectionModel();

		// ie there is not a single row selected!
		if (lsm.isSelectionEmpty()) {
			dbgString += "[no selection]";
		}
		else {
			// walk the current selection range

			lowerIndex = lsm.getMinSelectionIndex();
			higherIndex = lsm.getMaxSelectionIndex();
			for (int i = lowerIndex; i <= higherIndex; i++) {
				if (lsm.isSelectedIndex(i)) {
					dbgString += "index newi [" + i + "]";
					lowerIndex = i;
				}
				else {
					dbgString += "index old [" + i + "]";
					lowerIndex = i;
				}
			}
		}
	
		return (outer.getSelectedRow());
	}

	int getIndexForRegName(String regname) {

		// The first match wins if names repeat. No match throws rather than returning -1.
		for (int i=0;i<outer.getRowCount(); i++) {
			String readval = (String) getValueAt(i, 0);

			if (readval.equals(regname))
				return i;
		}
		throw new IllegalArgumentException("No register at that index");
	}

	JComboBox radixcombobox;
	JComboBox typecombobox;
	EnvRegisterTableModel envmodel;
	//-----------------
	JFrame parent;
	FrontEnd frontEnd;
	CommonResources cRes;
	ResourceBundle guiRes;
	data.EnvData envRegsData;

	/**
	 * amodel must be an EnvRegisterTableModel and aparent a FrontEnd, or the casts below throw
	 * ClassCastException. The model needs at least five columns.
	 */
	EnvTable(AbstractTableModel amodel, JFrame aparent, CommonResources pCRes) {
		super(amodel);
		cRes = pCRes;

		// only one row can be selected at a time
		envRegsData = cRes.getEnvData();
		guiRes = cRes.getGuiRes();
		envmodel = (EnvRegisterTableModel) amodel;
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		exprEditor = null;
		parent = aparent;

		frontEnd = (FrontEnd)parent;
		// outer must be set before the listener below is registered, since the listener reaches
		// the table through it.
		outer = this;

		/** every type of data
			has to have a render, some default/generic, and some
			specialised. depending on the actual value returned
			or the type (==class), different widgets may need
			to be used.*/
			
		TableColumnModel tcm = getColumnModel();

		TableColumn valueColumn = tcm.getColumn(1);
		TableColumn typeColumn = tcm.getColumn(2);
		TableColumn radixColumn = tcm.getColumn(3);

		/** the value column now right aligned */
		DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
		dtcr.setHorizontalAlignment(JLabel.RIGHT);
		valueColumn.setCellRenderer(dtcr);

		// type and radix columns share one centered renderer
		dtcr = new DefaultTableCellRenderer();
		dtcr.setHorizontalAlignment(JLabel.CENTER);
		typeColumn.setCellRenderer(dtcr);
		// One renderer instance serves both columns, so changing its alignment changes both.
		radixColumn.setCellRenderer(dtcr);

		// The editors find their columns by the fixed indexes 2, 3 and 4, so the model's column
		// order must match.
		setupComboBoxEdType();
		setupComboBoxEdRadix();
		setupTextAreaEditor();
		
		// add a propertychangelistener to the envRegsData:
		// if the selected list item changes, update the selection

		cRes.getEnvData().addPropertyChangeListener("selectedlistitem", new MyPropertyChangeListener());

		// add a propertychangelistener to the runtimeData

		RuntimeData rData = cRes.getRuntimeData();
		rData.addPropertyChangeListener(new DRunPropertyChangeListener(frontEnd, this, cRes.getEnvData(), cRes));
		
		
	}

	void setupComboBoxEdType() {

		typecombobox = new JComboBox();

		typecombobox.addItem(guiRes.getString("uint16"));
		typecombobox.addItem(guiRes.getString("uint32"));
		typecombobox.addItem(guiRes.getString("int16"));
		typecombobox.addItem(guiRes.getString("int32"));
		typecombobox.addItem(guiRes.getString("float32"));
		typecombobox.addItem(guiRes.getString("float64"));

		TableColumnModel tcm = getColumnModel();
		TableColumn typeColumn = tcm.getColumn(2);
		typeColumn.setCellEditor(new DefaultCellEditor(typecombobox));

	}

	void setupComboBoxEdRadix() {
		radixcombobox = new JComboBox();
		radixcombobox.addItem(guiRes.getString("radix2"));
		radixcombobox.addItem(guiRes.getString("radix8"));
		radixcombobox.addItem(guiRes.getString("radix10"));
		radixcombobox.addItem(guiRes.getString("radix16"));

		TableColumnModel tcm = getColumnModel();
		TableColumn radixColumn = tcm.getColumn(3);
		radixColumn.setCellEditor(new DefaultCellEditor(radixcombobox));
	}

	/**
	 * Static, so constructing another EnvTable replaces the editor held here.
	 */
	static TextAreaEditor exprEditor;
	void setupTextAreaEditor() {

		JButton colorButton = new JButton();
		exprEditor = new TextAreaEditor(colorButton);
		TableColumnModel tcm = getColumnModel();

		TableColumn cmdColumn = tcm.getColumn(4);
		cmdColumn.setCellEditor(exprEditor);

		// if the button is clicked, then pop up the preferences
		// dialog on the expression statement row

		colorButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					int currentColumn = getSelectedColumn();

					// The button acts only while the expression column, 4, is selected.
					if (currentColumn != 4) {
						// do nothing
						return;
					}

					// popup edit prefs dialog with selection on expression

					EditPref editPref = cRes.getEditPref();

					((JFrame)editPref.getDialog()).setExtendedState(JFrame.NORMAL);
					// Both branches end on the statement row; a hidden dialog is shown first.
					if (editPref.isVisible()) {
						// go to the exprstmt variable
						editPref.setVisiblePanel(editPref.getEnvStatementRow());
					} else {
						editPref.setVisible(true);
						editPref.setVisiblePanel(editPref.getEnvStatementRow());
					}

					editPref.getDialog().toFront();

				}
			});

	}

	public void valueChanged(ListSelectionEvent e) {

		String dbgString = "****valueChanged  ";
		dbgString += "ENVTABLE.ListSelectionListener";

		super.valueChanged(e);
		dbgString += "first-index [" + e.getFirstIndex();
		dbgString += "]last-index[";
		dbgString += e.getLastIndex();
		dbgString += "]val-is-adjusting[" + e.getValueIsAdjusting();
		dbgString += "]\n\tevent source: [" + e.getSource();
		dbgString += "]\n\t Indexes: ";

		// dont process it when its valueisadjusting
		if (e.getValueIsAdjusting()) {
			// Only the final selection is handled, not the intermediate drag events.
			return;
		}

		int selectedRegIndex = getSelection();
		String selectedRegName = envRegsData.getSelectedEnvRegister();
		// if the selectedname is "", then nothing is selected at all.
		// return.
		if (selectedRegName.equals("")) {
			return;
		}

		assert (selectedRegIndex < EnvData.getNumReg());
		assert (selectedRegIndex < envmodel.getRowCount());
		String selectedRegName2;
		// -1 means no row is selected, and nothing is pushed to the data.
		if (selectedRegIndex != -1) {
			selectedRegName2 = getNameForRegAtIndex(selectedRegIndex);
			// Push only on a change, so the property listener above does not loop back.
			if (!selectedRegName2.equals(selectedRegName)) {
				envRegsData.setSelectedEnvRegister(selectedRegName2);
				envRegsData.firePropertyChange("selectedlistitem", null, selectedRegName2);
			}
		}
		return;
	}

	String getNameForRegAtIndex(int index) {
		if (index == -1) return null;
		return (String) getValueAt(index, 0);  // 0 is the register names...
	}

}

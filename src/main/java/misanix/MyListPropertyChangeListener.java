/*
 * Mirrors list events onto one combo box and updates its LeafSubPanel's enabled state and Apply
 * button. Single entries are inserted in sorted order, numerically by default or by string
 * comparison, and an entry equal to an existing one throws. Block adds merge an ascending list of
 * numeric registers in a single pass, while loading an environment replaces the contents in the
 * given order. When jc is null only the panel side runs.
 */
package misanix;

import data.ModelI;

import gui.CommonResources;
import gui.EditSlavesD;
import gui.FrontEnd;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

import javax.swing.JComboBox;
import javax.swing.JComponent;

/**
 * To set lists of names on to the combo boxes.
 * 
 * Inserted entries are kept sorted, either numerically (COMPAREINTS)
 * or alphabetically (COMPARESTR), and the same entry may not be inserted twice.
 */
public class MyListPropertyChangeListener implements PropertyChangeListener{
	private JComponent jc;
	// set in constructor.
	EditSlavesD.LeafSubPanel panel;
	private FrontEnd frontEnd;
	private CommonResources cRes;
	private ModelI model;
	/**
	 * Numeric order is used unless the five-argument constructor picks COMPARESTR.
	 */
	private int sortby = COMPAREINTS;
	
	public static final int COMPAREINTS = 0;
	public static final int COMPARESTR = 1;
	
	public MyListPropertyChangeListener(EditSlavesD.LeafSubPanel panel,JComponent jc, CommonResources cRes, ModelI model){
		this.panel = panel;
		this.jc = jc;
		this.cRes = cRes;
		// propertyChange calls model.getModelNumber() unconditionally, so a model is required.
		if(model == null)throw new IllegalArgumentException();
		this.model = model;
	}
	public MyListPropertyChangeListener(EditSlavesD.LeafSubPanel panel,JComponent jc, CommonResources cRes, ModelI model, int sortby){
		this(panel, jc, cRes, model);
		this.sortby = sortby;
	}
	
	public String toString(){
		return "MyListPropertyChangeListener";
	}
	public void propertyChange(PropertyChangeEvent evt){
		String prop = evt.getPropertyName();
		Object newval = evt.getNewValue();
		
		// Selection changes may happen while running; every other event asserts nothing is
		// simulating or connected.
		if ( !prop.equals("selectedlistitem") ) {
		        // lists may only change while not simulating or connected
			assert (!(cRes.getRuntimeData().isSimulating() || cRes.getRuntimeData().isConnected()));
		} 
		int modno = model.getModelNumber();
		
		if (prop.equals("addall1")) {
			if (jc != null) 
				insertBlockRegInCombo((JComboBox) jc, (ArrayList) newval);
						
			panel.setPanelEnabled(true, jc);
			panel.enableApplyButtonUnlessNeedRegOrEntry();
		}
		else if (prop.equals("additem")) {
			if (jc != null)
				insertEntry(newval,jc);
			// The panel is switched on only when the first model arrives and switched off when the
			// count falls to zero.
			if(modno == 1){
				panel.setPanelEnabled(true, jc);
				panel.enableApplyButtonUnlessNeedRegOrEntry();
			}
		}		
		else if (evt.getPropertyName().equals("deleteitem")) {
			if (jc != null)
				removeEntry((String)newval,jc);
			if (modno == 0){
				panel.setPanelEnabled(false, jc);
				panel.disableApplyButton();
			}
		}
		else if (prop.equals("deleteall1")) {
			if (jc != null)
				removeAllEntries(jc);
			panel.setPanelEnabled(false, jc);
			panel.disableApplyButton();
		}
		else if (prop.equals("loadenv")) {
			if (jc != null)
				addAllEntries((ArrayList) newval, (JComboBox) jc);
			
			panel.setPanelEnabled(true, jc);
			panel.enableApplyButtonUnlessNeedRegOrEntry(); 
		}	
		else if (prop.equals("selectedlistitem")) {
			if (jc != null)
                setSelectedListItem((String)newval,(JComboBox)jc);
			
			panel.setSelectionDependencies((String)newval, jc);
			panel.resetFields();
		}		
	}
	/**
	 * The box is only touched when the new item differs from the current one; an empty string
	 * clears the selection.
	 */
	public void setSelectedListItem(String newitem, JComboBox jc){
		boolean flag = false;
		String oldItem = (String)jc.getSelectedItem();
		if (oldItem == null) flag = true;
		else if (! oldItem.equals(newitem))flag = true;
		if (flag){
			if (newitem.equals("")) jc.setSelectedItem(null);
			else 
				jc.setSelectedItem(newitem);
		}
	}
	public void removeAllEntries(JComponent jc){
		((JComboBox)jc).removeAllItems();
	}            
	/**
	 * Only the currently selected item can be removed; any other name throws
	 * IllegalArgumentException and leaves the box unchanged.
	 */
	void removeEntry(String name, JComponent jc){		
		String myname = name;
		JComboBox box = (JComboBox) jc;
		int i = box.getSelectedIndex();		
	       	if (((String)box.getItemAt(i)).equals(myname)){
	       		box.removeItemAt(i);
	       	}
		else throw new IllegalArgumentException("Selected item is not the item being deleted");
	}
	/**
	 * Example: "10" vs "9" is negative with COMPARESTR (character '1' sorts before '9') but 1 with
	 * COMPAREINTS (10 > 9). Numeric mode throws NumberFormatException on non-digit names.
	 */
	int compare(String name, String newname){
		int exi, exiN;
		if(sortby == COMPARESTR)
			return name.compareTo(newname);
		else if (sortby == COMPAREINTS){
			exiN = Integer.parseInt(newname);
			exi = Integer.parseInt(name);
			if (exi < exiN) return -1;
			else if (exi > exiN) return 1;
			else 
				return 0;
		} else throw new IllegalArgumentException("Unknown comparison arg :[" + sortby + "]");
	}
	/**
	 * Linear scan inserting before the first larger item. Example: box [1,5,9] with "7": 1 and 5
	 * are smaller, 9 is larger, so "7" goes in at index 2, giving [1,5,7,9]; if no larger item
	 * exists it is appended.
	 */
	void insertEntry(Object newelm, JComponent jc){
		JComboBox box = (JComboBox) jc;
		boolean inserted = false;
		String newname = (String) newelm;
		String name;
		for (int i = 0; i < box.getItemCount(); i++){
			name = (String) box.getItemAt(i);
			if (compare(name, newname) < 0) {}// continue
			else if (compare(name, newname) > 0){
				box.insertItemAt(newname, i);
				inserted = true;
				break;
			} else {
				/** arrays assuredly don't have to allow same string twice. */
				throw new RuntimeException("Cannot insert same item");
			}
		}
		if (!inserted)
			box.addItem(newname);
	}
	/**
	 * Always compares numerically, whatever sortby is, and relies on newarr being ascending.
	 * Example: box [2,8], newarr [3,5,9]: 3 goes in at index 1 (i becomes 2), 5 before 8 at index
	 * 2 (i becomes 3), 9 finds nothing larger and is appended, giving [2,3,5,8,9].
	 */
	void insertBlockRegInCombo(JComboBox box, ArrayList newarr){
		int exi, exiN;
		boolean inserted = false;
		String newname = null;
		String name = null;
		// the search position carries on from the previous insertion
		int i = 0;
		for (int j = 0; j < newarr.size(); j++){
			inserted = false;
			newname = (String) newarr.get(j);
			exiN = Integer.parseInt(newname);
			for (; i < box.getItemCount(); i++){
				name = (String) box.getItemAt(i);
				exi = Integer.parseInt(name);
				if (exi < exiN) {
					
				}// continue
				else if (exi > exiN){
					
					box.insertItemAt(newname, i);
					inserted = true;
					// Steps past the item just inserted so the next, larger value resumes the
					// search after it.
					i++;
					break;
				} else {
					/** arrays assuredly don't have to allow same string twice. */
					throw new RuntimeException("Cannot insert same reg");
				}
			}
			if (!inserted){
				
				box.addItem(newname);
			}
		}
	}
	/**
	 * Replaces the whole contents in list order, without sorting or checking for duplicates.
	 */
	void addAllEntries(ArrayList newarr, JComboBox box){
		Object newname;
		box.removeAllItems();
		for (int j=0; j < newarr.size(); j++){
			newname = newarr.get(j);
			
			box.addItem(newname);
		}
	}
}

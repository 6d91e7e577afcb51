/*
 * Forwards list events to a tab pane's editable name list, passing the component itself into each
 * call. Adds, deletes, clear-all and selection changes are forwarded; loadallitems and unknown
 * names are ignored.
 */
package misanix;

import gui.TargetItemComponentI;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Passes list changes on to the editable lists of names on the Tab Panes.
 */
public class DMyListPropertyChangeListener_Tabpanes implements PropertyChangeListener{

	Window win;
	TargetItemComponentI jc;

	public DMyListPropertyChangeListener_Tabpanes(Window win, TargetItemComponentI jc) {
		// Checked only when assertions are enabled; otherwise nulls fail later in propertyChange.
		assert(win != null && jc != null);  
		this.win = win;
		this.jc = jc;
	}
	public String toString(){
		return "(DMyListPropertyChangeListener_TabPanes)";
	}
	public void propertyChange(PropertyChangeEvent evt){
		String prop = evt.getPropertyName();
		Object newval = evt.getNewValue();
		if (prop.equals("additem")) {
			jc.insertEntry(newval,jc);
		}
		else if (prop.equals("loadallitems")) {
			// nothing to do
		}	
		else if (evt.getPropertyName().equals("deleteitem")) {
			jc.removeEntry(newval,jc);
		}
		else if (prop.equals("deleteall1")) {
			jc.removeAllEntries(jc);
		}
		else if (prop.equals("selectedlistitem")) {
			jc.setSelectedListItem((String) newval);
		}	
	}
}

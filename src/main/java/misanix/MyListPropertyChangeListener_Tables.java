/*
 * Listens for model property events and mirrors each change in a list-style component and its leaf
 * panel. The event name picks the action: add one item, load all items, delete one, delete all, or
 * select one. Adding and loading take copies of the data from the model rather than the event
 * value, while deleting and selecting pass the event value straight through. The panel is enabled
 * when the list gains entries and disabled when it empties.
 */
package misanix;

import data.ModelI;

import gui.EditSlavesD;
import gui.TargetItemComponentI;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;

public class MyListPropertyChangeListener_Tables
        implements PropertyChangeListener {
    EditSlavesD.LeafSubPanel panel;
    TargetItemComponentI jc;
    ModelI model;

    public MyListPropertyChangeListener_Tables(EditSlavesD.LeafSubPanel panel, TargetItemComponentI jc, ModelI model) {
        super();
        // Only checked when the JVM runs with assertions enabled.
        assert panel != null && jc != null && model != null;
        this.panel = panel;
        this.jc = jc;
        this.model = model;
    }

    @Override
    public String toString() {
        return "(MyListPropertyChangeListener_Tables)";
    }

    public void propertyChange(PropertyChangeEvent ev) {
        Object data = null;
        String selItem;
        ArrayList dataList;
        String prop = ev.getPropertyName();
        data = ev.getNewValue();
        // The count is read once, before dispatch, and is taken as the size after the change: a
        // first add reads 1 and a delete of the final item reads 0.
        int modno = model.getModelNumber();

        if (prop.equals("additem")) {
            selItem = (String) data;
            data = model.getCopyDataItem(selItem);
            jc.insertEntry(data, jc);
            if (modno == 1) { // empty previously
                panel.setPanelEnabled(true, 0);
                panel.enableApplyButtonUnlessNeedRegOrEntry();
            }
        } else if (prop.equals("loadallitems")) {
            dataList = model.getCopyAllData();
            jc.addAllEntries(dataList, jc);
            panel.setPanelEnabled(true, 0);
            panel.enableApplyButtonUnlessNeedRegOrEntry();
        } else if (ev.getPropertyName().equals("deleteitem")) {
            jc.removeEntry(data, jc);
            if (modno == 0) { // last one
                panel.setPanelEnabled(false, 0);
                panel.disableApplyButton();
            }
        } else if (prop.equals("deleteall1")) {
            jc.removeAllEntries(jc);
            panel.setPanelEnabled(false, 0);
            panel.disableApplyButton();
        } else if (prop.equals("selectedlistitem")) {
            jc.setSelectedListItem((String) data);
            panel.enableApplyButtonUnlessNeedRegOrEntry();
        }
    }
}

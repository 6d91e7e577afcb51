/*
 * Enables or disables a leaf panel and its apply button on "runslaves" and "servemasters" events
 * carrying a Boolean. A true value disables the panel's slave-register part and the apply button
 * for either event. A false value re-enables them only when the runtime is not in the other state:
 * not connected for "runslaves", not simulating for "servemasters". The connection panel skips the
 * simulating check. Panels other than the add panels are re-enabled only if the model already
 * holds entries.
 */
package misanix;

import data.ModelI;

import gui.AddEnvRegPanel;
import gui.AddSlavePanel;
import gui.CommonResources;
import gui.EditSlavesConnectionPanel;
import gui.EditSlavesD;
import gui.FrontEnd;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class PRunPropertyChangeListener implements PropertyChangeListener {
    EditSlavesD.LeafSubPanel panel;
    ModelI model;
    FrontEnd frontEnd;
    CommonResources cRes;

    public PRunPropertyChangeListener(EditSlavesD.LeafSubPanel panel,
                                      ModelI model) {
        this.panel = panel;
        this.model = model;
    }

    public PRunPropertyChangeListener(EditSlavesD.LeafSubPanel panel,
                                      ModelI model, CommonResources cRes) {
        this.panel = panel;
        this.model = model;
        this.cRes = cRes;
    }

    public String getPanel() {
        return panel.toString();
    }

    public void propertyChange(PropertyChangeEvent ev) {
        String prop = ev.getPropertyName();
        Object data = ev.getNewValue();
        int modno;
        // Without a model the count is -1, so the modno > 0 test fails and only the add panels can
        // be re-enabled.
        if (model != null) {
            modno = model.getModelNumber();
        } else {
            modno = -1;
        }
        if (prop.equals("runslaves")) {
            if (data == Boolean.TRUE) {
                // Negating the event value gives enabled=false here and enabled=true in the false
                // branches.
                panel.setPanelEnabled(!((Boolean) data).booleanValue(), EditSlavesD.LeafSubPanel.SLAVEREGS);
                panel.disableApplyButton();
            } else if (data == Boolean.FALSE) {
                // A false event while the runtime reports a connection leaves the panel disabled.
                if (!cRes.getRuntimeData().isConnected()) {
                    if (modno > 0 || (panel instanceof AddSlavePanel)
                            || (panel instanceof AddEnvRegPanel)) {
                        panel.setPanelEnabled(!((Boolean) data).booleanValue(), EditSlavesD.LeafSubPanel.SLAVEREGS);
                        panel.enableApplyButtonIfNew();
                    }
                }
            }
        } else if (prop.equals("servemasters")) {
            if (data == Boolean.TRUE) {
                panel.setPanelEnabled(!((Boolean) data).booleanValue(), EditSlavesD.LeafSubPanel.SLAVEREGS);
                panel.disableApplyButton();
            } else if (data == Boolean.FALSE) {
                // The connection panel is re-enabled regardless of the simulation state or the
                // model count.
                if (panel instanceof EditSlavesConnectionPanel) {
                    panel.setPanelEnabled(!((Boolean) data).booleanValue(), EditSlavesD.LeafSubPanel.SLAVEREGS);
                    panel.enableApplyButtonIfNew();
                } else if (!cRes.getRuntimeData().isSimulating()) {
                    if (modno > 0 || (panel instanceof AddSlavePanel)
                            || (panel instanceof AddEnvRegPanel)) {
                        panel.setPanelEnabled(!((Boolean) data).booleanValue(), EditSlavesD.LeafSubPanel.SLAVEREGS);
                        panel.enableApplyButtonIfNew();
                    }
                }
            }
        }
    }
}

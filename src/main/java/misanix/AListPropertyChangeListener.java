/*
 * Keeps one button in step with the model list and the trace settings by reacting to
 * property-change events. For a button labelled with the trace text, adding the first model or
 * removing the last one writes the stored trace setting back and copies it into the runtime
 * logging flag. Any other button is enabled when items are added and disabled when the last one
 * goes. While models remain after a delete, the listener changes nothing and only asserts the
 * expected state.
 */
package misanix;

import data.ModelI;
import data.RuntimeData;
import data.Settings;
import data.SlaveSettings;

import gui.CommonResources;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComponent;

/**
 *
 * Keeps state of models in synchronisation with state of Connect/Simulate and also 
 * in sync with settings such as Log Trace settings, when issuing a list change method.
 */
public class AListPropertyChangeListener implements PropertyChangeListener{
	final public static int CONNECT = 0;
	final public static int RUNSIM = 1;
	final public static int ANOTHER = 2;
	
	CommonResources cRes;
	JComponent togb;
	int toggletype;
	SlaveSettings slaveSetsData;
	ModelI model;
	Settings csets;
	RuntimeData rdata;
	ResourceBundle guiRes;
	
	// assign values to some references.
	public AListPropertyChangeListener(JComponent togb, int toggletype, ModelI model, CommonResources cRes){
		this.togb = togb;
		this.toggletype = toggletype;
		this.model = model;
		this.cRes = cRes;
		csets = cRes.getCommonSettingsData();
		rdata = cRes.getRuntimeData();
		slaveSetsData = cRes.getSlaveSettingsData();
		guiRes = cRes.getGuiRes();
	}	
	// enable or disable the component when list items are added or deleted
	public void propertyChange(PropertyChangeEvent evt){
		String prop = evt.getPropertyName();
		int modno;
		// A missing model gives -1, so both the modno == 1 and modno > 0 tests below fail.
		if (model == null) modno = -1;
		else modno = model.getModelNumber();
		// The component must be an AbstractButton or this cast throws ClassCastException; buttons
		// are told apart by their label text.
		String label = ((AbstractButton) togb).getText();
		if (prop.equals("additem") || prop.equals("loadenv")) {
			if (label.equals(guiRes.getString("trace"))){
				// Only the first model added (or a loaded environment whose model number is 1)
				// syncs the trace flag; later additions do nothing for the trace button.
				if (modno == 1) {
					csets.setEnableTrace(csets.getEnableTrace());
					cRes.getRuntimeData().setLogging(csets.getEnableTrace());
				}
				// Returning here keeps the trace button's enabled state out of the generic enable
				// below.
				return;
			}
			else {
				if (!togb.isEnabled()) togb.setEnabled(true);
			}
		}
		else if (prop.equals("deleteitem") || prop.equals("deleteall1")){
			int numreg = cRes.getEnvData().getNumReg();
			// Models remain, or RUNSIM still has registers: nothing is changed, and the assertions
			// only run when the JVM has assertions enabled.
			if (modno > 0 || (toggletype == RUNSIM && numreg > 0)) {
				assert(!(cRes.getRuntimeData().isConnected() || cRes.getRuntimeData().isSimulating()));
				if (toggletype == CONNECT || toggletype == RUNSIM) {	
					assert(togb.isEnabled());
				}
				if (((AbstractButton)togb).getText().equals(guiRes.getString("trace")) &&
						(csets.getLogToWin() || csets.getLogToFile()))
					assert(togb.isEnabled());
				
			}
			else if (((AbstractButton)togb).getText().equals(guiRes.getString("trace"))){
				// Last model removed: the trace setting is written back and copied into runtime
				// logging, as on the first add.
				csets.setEnableTrace(csets.getEnableTrace());
				cRes.getRuntimeData().setLogging(csets.getEnableTrace());
			}
			else togb.setEnabled(false);


		}
	}
}

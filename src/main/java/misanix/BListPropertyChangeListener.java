/*
 * Enables or disables one control from list add, load and delete events. An ADDSLAVE listener
 * drives a TargetComponentI and does the opposite of the other types: it disables its target while
 * any model exists and enables it once none are left. The constructor rejects an ADDSLAVE listener
 * when the multi flag is set, and any other type without a component.
 */
package misanix;

import data.ModelI;
import data.SlaveSettings;

import gui.CommonResources;
import gui.TargetComponentI;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;

/**
 * Class to decide whether to set a Component's availability depending upon
 *         the number of models present.
 */
public class BListPropertyChangeListener implements PropertyChangeListener{
	
	final public static int CONNECT = 0;
	final public static int RUNSIM = 1;
	final public static int ADDSLAVE = 2;
	
	
	CommonResources cRes;
	TargetComponentI target;
	JComponent togb;
	int toggletype;
	SlaveSettings slaveSetsData;
	ModelI model;
	
	public BListPropertyChangeListener(TargetComponentI target, JComponent togb, int toggletype, ModelI model, CommonResources cRes){
		this.target = target;
		this.togb = togb;
		this.toggletype = toggletype;
		// ADDSLAVE uses target, so togb may be null for it; every other type calls togb directly.
		if (toggletype == ADDSLAVE) {
			if (cRes.getMultiFlag())
				throw new IllegalStateException("AddSlave: Multiflag:[" + cRes.getMultiFlag() + "]");
		}
		else {
			if (this.togb == null)
				throw new IllegalStateException("Multiflag:[" + cRes.getMultiFlag() + "]");
		}
		this.model = model;
		this.cRes = cRes;
		slaveSetsData = cRes.getSlaveSettingsData();
	}	
	public void propertyChange(PropertyChangeEvent evt){
		String prop = evt.getPropertyName();
		int modno;
		if (model == null) modno = -1;
		else modno = model.getModelNumber();

			
		if (prop.equals("additem") || prop.equals("loadenv")) {
			if (toggletype == ADDSLAVE)
				target.setTargetEnabled(false);
			else togb.setEnabled(true);
		}
		else if (prop.equals("deleteitem") || prop.equals("deleteall1")){
			int numreg = cRes.getEnvData().getNumReg();
			// Example: RUNSIM with modno -1 but 3 registers still counts as populated, so togb
			// stays enabled.
			if (modno> 0 || (toggletype == RUNSIM && numreg > 0)) {
				assert(!(cRes.getRuntimeData().isConnected() || cRes.getRuntimeData().isSimulating()));
				if (toggletype == ADDSLAVE)
					target.setTargetEnabled(false);
				else togb.setEnabled(true);
				
			}
			else if (toggletype == ADDSLAVE)
				target.setTargetEnabled(true);
			else togb.setEnabled(false);
		}
	}
}

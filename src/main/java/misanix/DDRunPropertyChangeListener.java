/*
 * Reacts to the run-slaves and serve-masters flags being switched off by deselecting the window
 * target for that property and enabling it again. Switching either flag on changes nothing here.
 * The property name is passed through so the target can tell which control to act on.
 */
package misanix;

import data.ModelI;

import gui.CommonResources;
import gui.TargetComponentI;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Class to deselect and re-enable a target when running slaves or serving
 *         masters is switched off.
 */
public class DDRunPropertyChangeListener implements PropertyChangeListener{
	final public static int REGPANEL = 0;
	final public static int EREGPANEL = 1;
	int paneltype;
	TargetComponentI win, jc;
	ModelI model;
	CommonResources cRes;

	public String toString(){
		return "(DDRunPropertyChangeListener)";
	}
	public DDRunPropertyChangeListener(TargetComponentI win, TargetComponentI jc, ModelI model, CommonResources cRes){
		this.jc = jc;
		this.win = win;
		this.model = model;
		this.cRes = cRes;
	}
	public void propertyChange(PropertyChangeEvent evt){
		String prop = evt.getPropertyName();
		Object newval = evt.getNewValue();
		int modno;
		if (model == null) modno = -1;
		else modno = model.getModelNumber();

		if (prop.equals("runslaves")){
			// These tests compare references, so they match the Boolean.TRUE and Boolean.FALSE
			// constants.
			if (newval == Boolean.TRUE){
				// nothing to do when switched on
			}
			else if (newval == Boolean.FALSE) {
				win.setTargetSelection(prop, false);
				// For runslaves either this listener's model or the environment must have a model
				// number above zero.
				assert(modno > 0 || cRes.getEnvData().getModelNumber() > 0);
				// newval is false here, so the negation enables the target.
				win.setTargetEnabled(prop, !((Boolean) newval).booleanValue());
			}
		} else if (prop.equals("servemasters")){
			if (newval == Boolean.TRUE){
				// nothing to do when switched on
			}
			else if (newval == Boolean.FALSE) {
				win.setTargetSelection(prop, false);
				assert(modno > 0);
				win.setTargetEnabled(prop, !((Boolean) newval).booleanValue());
			}
		}
	}

}

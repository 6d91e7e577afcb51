/*
 * Enables or disables one target as simulation (runslaves) or serving masters is switched on or
 * off. Switching either on disables the target, since the negated new value is false. Switching
 * one off re-enables it only when the other activity is also stopped: runslaves off checks that
 * nothing is connected, servemasters off checks that nothing is simulating. This keeps the target
 * disabled while either mode is still running.
 */
package misanix;

import data.ModelI;

import gui.AMenuBar;
import gui.CommonResources;
import gui.TargetComponentI;

import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Class to enable or disable a Component when running slaves or serving
 *         masters is switched on or off.
 */
public class DRunPropertyChangeListener implements PropertyChangeListener{
    final public static int REGPANEL = 0;
    final public static int EREGPANEL = 1;

    Window win;
    TargetComponentI jc;
    ModelI model;
    CommonResources cRes;

    public String toString(){
        return "(DRunPropertyChangeListener)";
    }
    public DRunPropertyChangeListener(Window win, TargetComponentI jc, ModelI model, CommonResources cRes){
        this.win = win;
        this.jc = jc;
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
            if (newval == Boolean.TRUE){
                // newval is TRUE here, so this passes false and disables the target.
                jc.setTargetEnabled(!((Boolean) newval).booleanValue());
            }
            else if (newval == Boolean.FALSE) {
                // Still connected means serving masters continues, so the target stays disabled.
                if (!cRes.getRuntimeData().isConnected()) {
                    if (jc instanceof AMenuBar)
                        jc.setTargetEnabled(!((Boolean) newval).booleanValue()); else
                        jc.setTargetEnabled(!((Boolean) newval).booleanValue());
                }
            }
        } else if (prop.equals("servemasters")){
            if (newval == Boolean.TRUE){
                jc.setTargetEnabled(!((Boolean) newval).booleanValue());
            }
            else if (newval == Boolean.FALSE) {
                // Still simulating means slaves are running, so the target stays disabled.
                if (!cRes.getRuntimeData().isSimulating()) {
                    if (jc instanceof AMenuBar)
                        jc.setTargetEnabled(!((Boolean) newval).booleanValue()); else
                        jc.setTargetEnabled(!((Boolean) newval).booleanValue());
                }
            }
        }
    }

}

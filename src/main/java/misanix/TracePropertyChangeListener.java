/*
 * Keeps a trace toggle button consistent with the trace setting, the two log targets (file and
 * window) and the slave count. Trace is only usable when at least one slave exists and at least
 * one log target is chosen. Otherwise the button is cleared and disabled, and if the setting still
 * has trace on, the setting and runtime logging are switched off too. A "trace" event copies the
 * setting onto the button, while a "logtofile" or "logtowin" event rechecks availability.
 */
package misanix;

import data.Settings;
import data.SlaveSettings;

import gui.CommonResources;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

public class TracePropertyChangeListener implements PropertyChangeListener {
    AbstractButton jc;
    CommonResources cRes;

    public TracePropertyChangeListener(AbstractButton jc, CommonResources cRes) {
        super();
        this.jc = jc;
        this.cRes = cRes;
    }

    @Override
    public String toString() {
        return "TracePropertyChangeListener";
    }

    public void propertyChange(PropertyChangeEvent ev) {
        Settings common = cRes.getCommonSettingsData();
        int slaveCount = SlaveSettings.getSlaveCount();
        boolean enableTraceValue = cRes.getCommonSettingsData().getEnableTrace();

        if (ev.getPropertyName().equals("trace")) { //trace Flag changed
            // When the setting and the button already match, the else branch only re-validates
            // availability.
            if (enableTraceValue != jc.isSelected()) { //event somewhere other than here
                if (enableTraceValue == true) { // assume LOG selected
                    // With no slaves the button is left untouched even though the setting says
                    // enabled.
                    if (slaveCount == 0) {
                        return;
                    } else if (common.getLogToFile() || common.getLogToWin()) {
                        jc.setSelected(enableTraceValue);
                        jc.setEnabled(enableTraceValue);
                    } else {
                        // Trace on with neither log target selected is treated as impossible: an
                        // assertion error with -ea, otherwise an IllegalStateException.
                        assert false;
                        throw new IllegalStateException();
                    }
                } else {
                    jc.setSelected(enableTraceValue);
                    // The button is disabled only when trace could not be used anyway; otherwise
                    // its enabled state is left as it was.
                    if (slaveCount == 0 || (!common.getLogToFile() && !common.getLogToWin())) {
                        jc.setEnabled(enableTraceValue);
                    }
                }
            } else {
                if (!(common.getLogToFile() || common.getLogToWin()) || // none selected
                        slaveCount == 0) {
                    jc.setSelected(false);
                    jc.setEnabled(false);
                    if (common.getEnableTrace()) {
                        // The guard means the setting and runtime logging are turned off only
                        // while trace is still recorded as on.
                        common.setProperty("enabletrace", new Boolean(false));
                        cRes.getRuntimeData().setLogging(false);
                    }
                } else {
                    jc.setEnabled(true);
                }
            }
        }
        if (ev.getPropertyName().equals("logtofile")
                || ev.getPropertyName().equals("logtowin")) { // LOG choice changed
            boolean logToFileValue = common.getLogToFile();
            if (!logToFileValue && !common.getLogToWin()) { // none choosen now
                jc.setSelected(false);
                jc.setEnabled(false);
                if (common.getEnableTrace()) {
                    common.setProperty("enabletrace", new Boolean(false));
                    cRes.getRuntimeData().setLogging(false);
                }
            } else if (slaveCount > 0) {
                // With a target chosen but no slaves, the button's enabled state is left
                // unchanged.
                jc.setEnabled(true); // some choice selected - NOT disabled
            }
        }
    }
}

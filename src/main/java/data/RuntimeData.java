/*
 * Keeps three runtime flags (simulating, connected and logging) and reports each change to
 * listeners through a PropertyChangeSupport shared by every instance. setProperty maps the keys
 * "runslaves" and "servemasters" onto the simulating and connected setters. The ModelI lookup
 * methods return only null or -1.
 */
package data;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;

public class RuntimeData implements ModelI {
    
    /**
     * Static, and created by the first constructor call only, so every instance shares one
     * listener list and every event carries the first instance as its source.
     */
    private static PropertyChangeSupport propertyChangeSupport;

    private boolean simulating = false;
    boolean connected = false;
    boolean logging = false;

    public RuntimeData() {
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
    }

    public String toString() {
        return "RuntimeData";
    }

    public void setProperty(String prop, Object value) {
        // Keys other than these two, including "logging", are ignored. The value must be a
        // non-null Boolean, or the cast or the unboxing throws.
        if (prop.equals("runslaves"))
            setSimulating(((Boolean)value).booleanValue());
        else if (prop.equals("servemasters"))
            setConnected(((Boolean)value).booleanValue());
    }

    public void setSelectedModelItem(String modelName) {
    }

    public String getSelectedModelItem() {return null;}

    public int getModelNumber() {return -1;}

    public ArrayList getCopyAllData() {return null;}

    public Object getCopyDataItem(String key) {return null;}

    public boolean isSimulating() {return simulating;}

    public void setSimulating(boolean simulating) {
        this.simulating = simulating;
        // The old value is passed as null, so PropertyChangeSupport fires even when the flag did
        // not change.
        firePropertyChange("runslaves", null, Boolean.valueOf(simulating));
    }
    
    public boolean isConnected() {return connected;}

    public void setConnected(boolean connected) {
        this.connected = connected;
        firePropertyChange("servemasters", null, Boolean.valueOf(connected));
    }

    public boolean isLogging() {return logging;}

    public void setLogging(boolean logging) {
        this.logging = logging;
        firePropertyChange("logging", null, Boolean.valueOf(logging));
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) { 
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void addPropertyChangeListener(String property,
                                          PropertyChangeListener listener) {
        propertyChangeSupport.addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    public void firePropertyChange(String property, Object oldValue, Object newValue) {
        propertyChangeSupport.firePropertyChange(property, oldValue, newValue);
    }
}

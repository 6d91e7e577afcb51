/*
 * Holds the serializable configuration for a simulator session: log options, cycle time, interface
 * and packet type, serial and socket link parameters, and a slave's register map bases and sizes
 * with byte-order flags. Most typed setters store a value and then report it through
 * firePropertyChange, which routes each event onto the Swing event dispatch thread. setProperty
 * and getProperty reach the same fields by lower-case string keys and fire nothing. The copy
 * methods push this object's values into another Settings, and getTempSets packages slave values
 * into a fresh TempSets.
 */
package data;

import gui.TempSets;

import java.awt.EventQueue;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;

import javax.swing.SwingUtilities;

public  class Settings implements Serializable{                 
        //property change variable
	transient private PropertyChangeSupport propertyChangeSupport = null;

	//object variables
	static final long serialVersionUID = 808290885580868678L;   
	/**
	 * Stored as a short, so setProperty("slaveid") needs a Short value; an Integer there throws
	 * ClassCastException.
	 */
	private short slaveId = 1;
	private String interfaceType = "Socket";
	private String packetType = "TCP";
        private double cycleTime = 1.0;
	private boolean enableTrace = false;
	private volatile String simName = "";
	private volatile String slaveName = "";
	private volatile String logName = "";
	private volatile String logPath = "";
	/**
	 * Only copyCommonSetsAndAlert derives this, as path plus separator plus name; setLogPath and
	 * setLogName leave it unchanged.
	 */
	private volatile String logPathName = "";
	/**
	 * setProperty writes this under the key "setspath", which getProperty does not accept.
	 */
	private String setsFilename="None"; //sets file name and path
	private volatile boolean log_raw = false;
	/**
	 * One of the LOG constants below; the default is LOGSHORT.
	 */
	private volatile int log_interp = LOGSHORT;
	/**
	 * Kept as text; setLogSize and the "logsize" key both take a String, never a number.
	 */
	private volatile String log_size = "1"; //limit size of log file
	private volatile boolean log_tofile = false;
	private volatile boolean log_towin = false;  
	/**
	 * Runs from 0 to 3; setLogInterp and the "loginterp" key do not check that a value falls in
	 * this range.
	 */
	public static final int LOGNONE = 0; //possible Settings values for log_interp
	public static final int LOGSHORT = 1;
	public static final int LOGMED = 2;
	public static final int LOGLONG = 3;
	//serial port parameter variables
	private String serPort = "";
	/**
	 * Serial parameters are held as text, so their setters compare old and new with String.equals,
	 * e.g. "19200" against "9600".
	 */
	private String speed = "19200";
	private String parity = "Even"; 
	private String data_2 = "8";
	private String stop = "1";
	private String rts = "High";
	//tcp socket parameter variables
	private int sockPort = 502;
	private String sockHost = "localhost";		
	//slave variables
	private boolean connected = true;
	private int hbase = 0; //register map bases and sizes
	/**
	 * By default the h and i maps have 65536 entries from base 0, and the c and d maps have none.
	 */
	private int hsize = 65536;
	private int ibase = 0;
	private int isize = 65536;
	private int cbase = 0;
	private int csize = 0;
	private int dbase = 0;
	private int dsize = 0;
	/**
	 * Package-private, unlike its neighbours, defaults to true, and is handed to TempSets by
	 * getTempSets.
	 */
	boolean byteSwap = true;
	/**
	 * Replaced on every getTempSets call, as are bases and sizes.
	 */
	private TempSets tempsets;		
	ArrayList bases;
	ArrayList sizes;
	private boolean littleEndian = false;//false=bigEndian (default)
	private boolean wordRegs = false;
	private boolean wordCount = false;

	public Settings() {
        // The field initializer is null, so a new support is always made here, with this object as
        // the event source.
        if (propertyChangeSupport == null) {
            propertyChangeSupport = new PropertyChangeSupport(this);
        }
    }

    // No constructor runs on deserialization, so the transient support is made here.
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        propertyChangeSupport = new PropertyChangeSupport(this);
    }

	/***sets var setters and getters*********************/


	public TempSets getTempSets() {
	    // Each call builds a new TempSets, so a caller holding one from an earlier call does not
	    // see later setter changes.
	    tempsets = new TempSets();
	    tempsets.setSlaveId(slaveId);
	    tempsets.setbyteswap(byteSwap, false);	    
	    //bases and sizes are rebuilt each time, in the order h, i, d, c
	    bases = new ArrayList();
	    sizes = new ArrayList();
	    // Integer.valueOf(Integer.toString(x)) gives an Integer equal to x, e.g. hbase 0 becomes
	    // Integer 0 and hsize 65536 becomes Integer 65536.
	    bases.add(Integer.valueOf(Integer.toString(hbase)));
	    bases.add(Integer.valueOf(Integer.toString(ibase)));
	    bases.add(Integer.valueOf(Integer.toString(dbase)));
	    bases.add(Integer.valueOf(Integer.toString(cbase)));
	    sizes.add(Integer.valueOf(Integer.toString(hsize)));
	    sizes.add(Integer.valueOf(Integer.toString(isize)));
	    sizes.add(Integer.valueOf(Integer.toString(dsize)));
	    sizes.add(Integer.valueOf(Integer.toString(csize)));	    
	    // Index 0 to 3 lines up between the bases and sizes lists.
	    tempsets.addbases(bases);
	    tempsets.addsizes(sizes);	    
	    return tempsets;
	}

	public String getInterfaceType() {return interfaceType;}
    public void setInterfaceType(String interfaceType) {
        this.interfaceType = interfaceType;
        // The old value is passed as null, so PropertyChangeSupport fires even when the new value
        // equals the current one.
        firePropertyChange("interface", null, interfaceType);
    }
    
	public String getPacketType() {return packetType;}
    public void setPacketType(String packetType) {
        this.packetType = packetType;
        firePropertyChange("packet", null, packetType);
    }
    
    public double getCycleTime() {return cycleTime;}
    public void setCycleTime(double cycleTime) {
        this.cycleTime = cycleTime;
        // Listeners receive the cycle time as a String, e.g. 1.0 arrives as "1.0", not as a
        // Double.
        firePropertyChange("cycleinterval", null, String.valueOf(cycleTime));
    }

    public void setEnableTrace(boolean enableTrace) {
        this.enableTrace = enableTrace;
        firePropertyChange("trace", null, String.valueOf(enableTrace));
    }
    
	public boolean getEnableTrace() {return enableTrace;}
	public String getLogName() {return logName;}
    /**
     * Log name and log path fire no event; listeners see them only through "logpathname" after
     * copyCommonSetsAndAlert.
     */
    public void setLogName(String logName) {
        this.logName = logName;
    }
    
	public String getLogPath() {return logPath;}
    public void setLogPath(String logPath) {
        this.logPath = logPath;
    }
    
    public String getLogPathName() {return logPathName;}
    public void setLogPathName(String logPathName) {
        this.logPathName = logPathName;
        // String.valueOf turns a null path name into the text "null" before firing.
        firePropertyChange("logpathname", null, String.valueOf(logPathName));
    }

	public String getLogSize() {return log_size;}
    public void setLogSize(String log_size) {
        this.log_size = log_size;
        firePropertyChange("logsize", null, log_size);
    }

	public boolean getLogRaw() {return log_raw;}
    public void setLogRaw(boolean log_raw) {
        this.log_raw = log_raw;
        firePropertyChange("lograw", null, String.valueOf(log_raw));
    }

	public int getLogInterp() {return log_interp;}
    public void setLogInterp(int log_interp) {
        this.log_interp = log_interp;
        // Fired as text, so LOGMED arrives as "2".
        firePropertyChange("loginterp", null, String.valueOf(log_interp));
    }

	public boolean getLogToFile() {return log_tofile;}
    public void setLogToFile(boolean log_tofile) {
        this.log_tofile = log_tofile;
        firePropertyChange("logtofile", null, String.valueOf(log_tofile));
    }
    
	public boolean getLogToWin() {return log_towin;}
    public void setLogToWin(boolean log_towin) {
        this.log_towin = log_towin;
        firePropertyChange("logtowin", null, String.valueOf(log_towin));
    }
        
    public void setSetsFilename(String filename) {
        this.setsFilename = filename;
        firePropertyChange("setsfilename", null, this.setsFilename);
    }
    
    public String getSetsFilename() {return setsFilename;}
	public String getSimName() {return simName;}
	public void setSimName(String simName) {
        this.simName = simName;
        firePropertyChange("simname", null, simName);
	}

	public String getSerPort() {return serPort;}
    public void setSerPort(String serPort) {
        String oldVal = this.serPort;
        this.serPort = serPort;
        // When old and new are equal, old is sent as null, which still lets PropertyChangeSupport
        // fire. When they differ, listeners get both values, e.g. "" to "COM2".
        firePropertyChange("serialport", (oldVal.equals(serPort) ? null : oldVal), serPort);
    }
    
	public String getParity() {return parity;}
    public void setParity(String parity) {
        String oldVal = this.parity;
        this.parity = parity;
        firePropertyChange("parity", (oldVal.equals(parity) ? null : oldVal), parity);
    }
    
	public String getSpeed() {return speed;}
    public void setSpeed(String speed) {
        String oldVal = this.speed;
        this.speed = speed;
        firePropertyChange("speed", (oldVal.equals(speed) ? null : oldVal), speed);
    }
    
	public String getData() {return data_2;}
    public void setData(String data) {
        String oldVal = this.data_2;
        this.data_2 = data;
        // Reports data_2 after the assignment, so it is the same value as the data argument.
        firePropertyChange("databits", (oldVal.equals(data) ? null : oldVal), data_2);
    }
    
	public String getStop() {return stop;}
    public void setStop(String stop) {
        String oldVal = this.stop;
        this.stop = stop;
        firePropertyChange("stopbits", (oldVal.equals(stop) ? null : oldVal), stop);
    }
    
	public String getRTS() {return rts;}
    public void setRTS(String rts) {
        String oldVal = this.rts;
        this.rts = rts;
        firePropertyChange("rts", (oldVal.equals(rts) ? null : oldVal), rts);
    }
    
	public int getSockPort() {return sockPort;}
    public void setSockPort(int sockPort) {
        int oldVal = this.sockPort;
        this.sockPort = sockPort;
        // Ports are compared through their decimal strings. 502 to 502 sends old null and new
        // "502"; 502 to 1502 sends "502" and "1502".
        firePropertyChange("socketport", (String.valueOf(oldVal).equals(String.valueOf(sockPort)) ? null : String.valueOf(oldVal)), String.valueOf(sockPort));
    }
    
 	public String getSockHost() {return sockHost;}
    public void setSockHost(String sockHost) {
        String oldVal = this.sockHost;
        this.sockHost = sockHost;
        firePropertyChange("sockethost", (oldVal.equals(sockHost) ? null : oldVal), sockHost);
    }
     
	public String getSlaveName() {return slaveName;}
	/**
	 * The slave name and slave id setters fire no event.
	 */
	public void setSlaveName(String slaveName) {this.slaveName = slaveName;}

	public boolean getSlaveConnected() {return connected;}
    public void setSlaveConnected(boolean connected) {
        this.connected = connected;
        // Fires under "slaveconnected", the same key that setProperty and getProperty use.
        firePropertyChange("slaveconnected", null, String.valueOf(connected));
    }
    
	public short getSlaveId() {return slaveId;}
 	public void setSlaveId(short slaveId) {this.slaveId = slaveId;}

	public int getHBase() {return hbase;}	
    public void setHBase(int hbase) {
        this.hbase = hbase;
        // The base and size setters do not check for negative values or for overlap with other
        // maps.
        firePropertyChange("hbase", null, String.valueOf(hbase));
    }
    
	public int getHSize() {return hsize;}
    public void setHSize(int hsize) {
        this.hsize = hsize;
        firePropertyChange("hsize", null, String.valueOf(hsize));
    }
    
	public int getIBase() {return ibase;}
	public void setIBase(int ibase) {
	    this.ibase = ibase;
        firePropertyChange("ibase", null, String.valueOf(ibase));
	}
    
	public int getISize() {return isize;}
	public void setISize(int isize) {
	    this.isize = isize;
        firePropertyChange("isize", null, String.valueOf(isize));
	}
    
	public int getCBase() {return cbase;}
	public void setCBase(int cbase) {
	    this.cbase = cbase;
        firePropertyChange("cbase", null, String.valueOf(cbase));
	}
    
	public int getCSize() {return csize;}
	public void setCSize(int csize) {
	    this.csize = csize;
        firePropertyChange("csize", null, String.valueOf(csize));
	}
    
	public int getDBase() {return dbase;}
	public void setDBase(int dbase) {
	    this.dbase = dbase;
        firePropertyChange("dbase", null, String.valueOf(dbase));
	}
    
	public int getDSize() {return dsize;}
	public void setDSize(int dsize) {
	    this.dsize = dsize;
        firePropertyChange("dsize", null, String.valueOf(dsize));
	}
    
	public boolean getByteSwap() {return byteSwap;}	
	public void setByteSwap(boolean byteSwap) {
	    this.byteSwap = byteSwap;
        firePropertyChange("byteswap", null, String.valueOf(byteSwap));
	}
    
	public boolean getLittleEndian() {return littleEndian;}
	public void setLittleEndian(boolean littleEndian) {
        this.littleEndian = littleEndian;
        firePropertyChange("littleendian", null, String.valueOf(littleEndian));
	}
    
	public boolean getWordRegs() {return wordRegs;}		
	public void setWordRegs(boolean wordRegs) {
        this.wordRegs = wordRegs;
        firePropertyChange("wordregs", null, String.valueOf(wordRegs));
	}
    
	public boolean getWordCount() {return wordCount;}		
	public void setWordCount(boolean wordCount) {
	    this.wordCount = wordCount;
        firePropertyChange("wordcount", null, String.valueOf(wordCount));
	}

	/**
	 * Copies the shared settings into ps and alerts its listeners. ps is changed in place and
	 * returned for chaining.
	 */
	public Settings copyCommonSetsAndAlert(Settings ps) {
	    // These four setProperty calls write silently, and the setters below then write the same
	    // values again with events. Booleans are autoboxed to Boolean, as the casts in setProperty
	    // need.
	    ps.setProperty("logsize", log_size);
	    ps.setProperty("logtofile", log_tofile);
	    ps.setProperty("logtowin", log_towin);
	    ps.setProperty("enabletrace", enableTrace);
		ps.setSimName(simName);
		ps.setCycleTime(cycleTime);
		ps.setInterfaceType(interfaceType);
		ps.setPacketType(packetType);
		// An empty path or name here leaves ps's own value, so the join below uses whichever is
		// set. For example, path "logs" and name "run.log" give "logs/run.log" where the separator
		// is "/".
		if (!logPath.equals("")) ps.setLogPath(logPath);
		if (!logName.equals("")) ps.setLogName(logName);
		// Must come after the two lines above, which decide the parts being joined.
		ps.setLogPathName(ps.getLogPath()+File.separator+ps.getLogName());
		ps.setLogToWin(log_towin);
		ps.setLogToFile(log_tofile);
		ps.setLogSize(log_size);
		ps.setLogRaw(log_raw);
		ps.setLogInterp(log_interp);
		ps.setEnableTrace(enableTrace);
		ps.setSerPort(serPort);
		ps.setSpeed(speed);
		ps.setParity(parity);
		ps.setData(data_2);
		ps.setStop(stop);
		ps.setRTS(rts);
		ps.setSockPort(sockPort);
		ps.setSockHost(sockHost);
		return ps;
	}

	/**
	 * Copies the shared settings through setProperty, so ps's fields change but no listener is
	 * told. Log size, destinations, path and name are not copied here.
	 */
	public Settings copyCommonSets(Settings ps) {
		ps.setProperty("simname", simName);
		ps.setProperty("interfacetype", interfaceType);
		ps.setProperty("packettype", packetType);
		// The "runinterval" key sets cycleTime and expects a Double.
		ps.setProperty("runinterval", new Double(cycleTime));
		ps.setProperty("enabletrace", new Boolean(enableTrace));
		ps.setProperty("serport", serPort);
		ps.setProperty("speed", speed);
		ps.setProperty("parity", parity);
		ps.setProperty("data", data_2);
		ps.setProperty("stop", stop);
		ps.setProperty("rts", rts);
		ps.setProperty("sockport", new Integer(sockPort));
		ps.setProperty("sockhost", sockHost);
		return ps;
	}
	
	/**
	 * Copies the slave identity, register map and byte-order flags into ps without events, and
	 * returns ps.
	 */
	public Settings copySlaveSets(Settings ps) {
		ps.setProperty("slavename", slaveName);
		// Boxed as Short to match the cast in setProperty's "slaveid" branch.
		ps.setProperty("slaveid", new Short(slaveId));
		ps.setProperty("hbase", new Integer(hbase));
		ps.setProperty("hsize", new Integer(hsize));
		ps.setProperty("ibase", new Integer(ibase));
		ps.setProperty("isize", new Integer(isize));
		ps.setProperty("cbase", new Integer(cbase));
		ps.setProperty("csize", new Integer(csize));
		ps.setProperty("dbase", new Integer(dbase));
		ps.setProperty("dsize", new Integer(dsize));
		ps.setProperty("byteswap", new Boolean(byteSwap));
		ps.setProperty("littleendian", new Boolean(littleEndian));
		ps.setProperty("wordregs", new Boolean(wordRegs));
		ps.setProperty("wordcount", new Boolean(wordCount));
		ps.setProperty("slaveconnected", new Boolean(connected));	
		return ps;		
	}
	
	/**
	 * Assigns the field named by prop directly and fires no event. The value must be the boxed
	 * type that the branch casts to, or a ClassCastException follows; a null value makes the
	 * unboxing branches throw NullPointerException.
	 */
	public void setProperty(String prop, Object value) {
		// Keys are exact and case-sensitive; "setspath" writes setsFilename, e.g.
		// setProperty("setspath", "a.sets").
		if (prop.equals("setspath")) {this.setsFilename=(String)value;}
		else if (prop.equals("slaveid")) {this.slaveId=((Short)value).shortValue();}
		else if (prop.equals("simname")) {this.simName=(String)value;}
		else if (prop.equals("slavename")) {this.slaveName=(String)value;}
		else if (prop.equals("interfacetype")) {this.interfaceType=(String)value;}
		else if (prop.equals("packettype")) {this.packetType=(String)value;}
		else if (prop.equals("runinterval")) {this.cycleTime=((Double)value).doubleValue();}
		else if (prop.equals("enabletrace")) {this.enableTrace=((Boolean)value).booleanValue();}
		else if (prop.equals("logsize")) {this.log_size=(String)value;}
		else if (prop.equals("lograw")) {this.log_raw=((Boolean)value).booleanValue();}
		else if (prop.equals("logtowin")) {this.log_towin=((Boolean)value).booleanValue();}
		else if (prop.equals("logtofile")) {this.log_tofile=((Boolean)value).booleanValue();}
		else if (prop.equals("logpath")) {this.logPath=(String)value;}
		else if (prop.equals("logfile")) {this.logName=(String)value;}
		else if (prop.equals("loginterp")) {this.log_interp=((Integer)value).intValue();}
		else if (prop.equals("sockhost")) {this.sockHost=(String)value;}
		else if (prop.equals("sockport")) {this.sockPort=((Integer)value).intValue();}
		else if (prop.equals("serport")) {this.serPort=(String)value;}
		else if (prop.equals("speed")) {this.speed=(String)value;}
		else if (prop.equals("parity")) {this.parity=(String)value;}
		else if (prop.equals("data")) {this.data_2=(String)value;}
		else if (prop.equals("stop")) {this.stop=(String)value;}
		else if (prop.equals("rts")) {this.rts=(String)value;}
		else if (prop.equals("littleendian")) {this.littleEndian=((Boolean)value).booleanValue();}
		else if (prop.equals("wordregs")) {this.wordRegs=((Boolean)value).booleanValue();}
		else if (prop.equals("wordcount")) {this.wordCount=((Boolean)value).booleanValue();}
		else if (prop.equals("hbase")) {this.hbase=((Integer)value).intValue();}
		else if (prop.equals("hsize")) {this.hsize=((Integer)value).intValue();}
		else if (prop.equals("ibase")) {this.ibase=((Integer)value).intValue();}
		else if (prop.equals("isize")) {this.isize=((Integer)value).intValue();}
		else if (prop.equals("cbase")) {this.cbase=((Integer)value).intValue();}
		else if (prop.equals("csize")) {this.csize=((Integer)value).intValue();}
		else if (prop.equals("dbase")) {this.dbase=((Integer)value).intValue();}
		else if (prop.equals("dsize")) {this.dsize=((Integer)value).intValue();}
		else if (prop.equals("byteswap")) {this.byteSwap=((Boolean)value).booleanValue();}
		else if (prop.equals("slaveconnected")) {this.connected=((Boolean)value).booleanValue();}
		else throw new IllegalArgumentException("No Settings property: ["+prop+"]");
	}					
	
	/**
	 * Returns each field as text, e.g. "hbase" gives "0" and "littleendian" gives "false" by
	 * default. An unknown key, including "setspath", throws IllegalArgumentException.
	 */
	public String getProperty(String prop) {
		String value = null;
		
		// String.valueOf renders slaveId in decimal, so the default 1 becomes "1".
		if (prop.equals("slaveid")) {value=String.valueOf(this.slaveId);}
		else if (prop.equals("simname")) {value=this.simName;}
		else if (prop.equals("slavename")) {value=this.slaveName;}
		else if (prop.equals("interfacetype")) {value=this.interfaceType;}
		else if (prop.equals("packettype")) {value=this.packetType;}
		else if (prop.equals("runinterval")) {value=String.valueOf(this.cycleTime);}
		else if (prop.equals("enabletrace")) {value=String.valueOf(this.enableTrace);}
		else if (prop.equals("logsize")) {value=this.log_size;}
		else if (prop.equals("lograw")) {value=String.valueOf(this.log_raw);}
		else if (prop.equals("logtowin")) {value=String.valueOf(this.log_towin);}
		else if (prop.equals("logtofile")) {value=String.valueOf(this.log_tofile);}
		else if (prop.equals("logpath")) {value=this.logPath;}
		else if (prop.equals("logfile")) {value=this.logName;}
		else if (prop.equals("loginterp")) {value=String.valueOf(this.log_interp);}
		else if (prop.equals("sockhost")) {value=this.sockHost;}
		else if (prop.equals("sockport")) {value=String.valueOf(this.sockPort);}
		else if (prop.equals("serport")) {value=String.valueOf(this.serPort);}
		else if (prop.equals("speed")) {value=this.speed;}
		else if (prop.equals("parity")) {value=this.parity;}
		else if (prop.equals("data")) {value=this.data_2;}
		else if (prop.equals("stop")) {value=this.stop;}
		else if (prop.equals("rts")) {value=this.rts;}
		else if (prop.equals("littleendian")) {value=String.valueOf(this.littleEndian);}
		else if (prop.equals("wordregs")) {value=String.valueOf(this.wordRegs);}
		else if (prop.equals("wordcount")) {value=String.valueOf(this.wordCount);}
		else if (prop.equals("hbase")) {value=String.valueOf(this.hbase);}
		else if (prop.equals("hsize")) {value=String.valueOf(this.hsize);}
		else if (prop.equals("ibase")) {value=String.valueOf(this.ibase);}
		else if (prop.equals("isize")) {value=String.valueOf(this.isize);}
		else if (prop.equals("cbase")) {value=String.valueOf(this.cbase);}
		else if (prop.equals("csize")) {value=String.valueOf(this.csize);}
		else if (prop.equals("dbase")) {value=String.valueOf(this.dbase);}
		else if (prop.equals("dsize")) {value=String.valueOf(this.dsize);}
		else if (prop.equals("byteswap")) {value=String.valueOf(this.byteSwap);}
		else if (prop.equals("slaveconnected")) {value=String.valueOf(this.connected);}
		else throw new IllegalArgumentException("No Settings property: ["+prop+"]");
		
		// Null only when the String field itself holds null.
		return value;
	}						
		
/**
 * Has an empty body, so calling it produces no output.
 */
public void printCommonSets() { 
}

public void printSlaveSets() { 
}
    /**
     * Add PropertyChangeListener.
     *
     * @param listener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // Delegates to the support built in the constructor or in readObject.
        propertyChangeSupport.addPropertyChangeListener(listener);
    }

    /**
     * Add PropertyChangeListener.
     *
     * @param property
     * @param listener
     */
    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        // This listener hears only events whose name equals property, e.g. "speed".
        propertyChangeSupport.addPropertyChangeListener(property, listener);
    }

    /**
     * Remove PropertyChangeListener.
     *
     * @param listener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Report a bound property update to any registered listeners.
     * No event is fired if old and new are equal and non-null.
     * @param propertyName
     * @param oldValue
     * @param newValue
     */
    protected void firePropertyChange(final String propertyName, final Object oldValue, final Object newValue) {
        
        // fire events on the event dispatch thread in order to properly
        // accommodate Swing threading policy in listeners attached to this
        // bean.
        if(!EventQueue.isDispatchThread()) {
            
            // The parameters are final so that the Runnable can capture them. Delivery is
            // deferred, so a listener may run after the field has been set again.
            SwingUtilities.invokeLater(
                new Runnable() {
                    public void run() {
                        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
                    }
                }
            );
        }
        else {
            // On the dispatch thread, listeners run synchronously, before the setter returns.
            propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
        }
    }
}

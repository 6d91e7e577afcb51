package util;

import data.Settings;
import data.SlaveSettings;

import gui.CommonResources;
import gui.FrontEnd;
import gui.WindowLogger;

import java.awt.EventQueue;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.ResourceBundle;

import javax.swing.SwingUtilities;

import uk.co.norrotec.modbus.Logger;

/**
 * Class implements common methods for writing to different 
 * modes of logging.
 */
public class GenericLogger implements Logger, PropertyChangeListener {
  private WindowLogger wlog;
  private FileLogger logf;
  private CommonResources cRes;
  private Settings csets;
 
  private File logFile; // the log file
  private File bakFile; // the backup to the log file
  private PrintWriter logStream;
  
  // Date formatters
  private SimpleDateFormat doyF;
  private SimpleDateFormat datetimeF;
  
  private String doy;
  private String wheader;
  private String sets;
  private String dt1;
  private String dt2;
  private ResourceBundle guiRes;
  
  String logName = ""; // just the name of the logs file
  String logPath = ""; // where the logs are kept
  String logPathName = ""; // path + name
  String setsPathName = ""; // path + name of the current settings file
  
  /**
   * Set when the log path or name changes; the next write then adds the settings and date headers.
   */
  Boolean newLog = false;
  
  
  /**
   * Constructor
   * @param theFrontEnd -The GUI wrapper around the app
   * @param theCommonRes
   */
  public GenericLogger(FrontEnd theFrontEnd,
                       final CommonResources theCommonRes,
                       WindowLogger theWL,
                       FileLogger theFL) {
    cRes = theCommonRes;
    wlog = theWL;
    logf = theFL;
    guiRes = CommonResources.getGuiRes();
    csets = CommonResources.getCommonSettingsData();
    if((wlog == null) || ((logf == null) )) {
      throw new IllegalArgumentException();
    }
 
    wheader = "Norrotec : " + CommonResources.getProgName() +
              " V" + cRes.getVersionNo() + " : LOG";
    sets = guiRes.getString("logsets");
    dt1 = guiRes.getString("logdate");
    dt2 = guiRes.getString("logdate");
    
    // Day of year, used to detect a new day in isNewDay
    doyF = new SimpleDateFormat("D"); // day of year
    // Full date and time format
    datetimeF = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS z" );
    
    final Date datetime = new java.util.Date();
    doy = doyF.format(datetime); // day of year
 
    // Setup the property listeners    
    csets.addPropertyChangeListener("trace", this);
    csets.addPropertyChangeListener("logpathname", this);
    csets.addPropertyChangeListener("logtofile",this);
    csets.addPropertyChangeListener("setsfilename", this);
    
    // Throws IllegalStateException if the settings give an empty log path or name. Because the
    // fields start empty, this first call always sets newLog.
    setANewLogPath();
  }


  @Override
  public synchronized void writeLine(final String lName, final String msg) {
    if (csets.getEnableTrace()) {
      if (csets.getLogToWin()) {
        wlog.writeLine(lName, msg);
      }
      if (csets.getLogToFile()) {
        logtoFile(lName, msg);
      }
    }  
  }
  
  
  private void logtoFile(final String lName, final String msg) {
    try {
      if (logStream == null) {
        setupLogging();
      }
      doWrite(lName, msg);
    } // try
    catch (IOException ioe) {
      // Close log and turn off logging
      closeOldLog(true);
      SwingUtilities.invokeLater (
          new Runnable() {
            @Override
            public void run() {
              // Update the Status Bar
              cRes.getStatusBar().setEMessage(ioe.getMessage());
            }
          }
        );
    } // catch
  }  
  
  
  /**
   * Called internally by logtoFile methods.
   * @param lName
   * @param msg
   * @throws IOException
   */
  private synchronized void doWrite(final String lName, final String msg)
                                        throws IOException {
    long updateM;
    int numHeaders;
    
    // The limit is a whole number of megabytes, as in the LOGSIZE values; a non-numeric setting
    // throws NumberFormatException.
    updateM = Long.parseLong(csets.getLogSize());
    // The estimate includes the headers that are about to be written, so rotation happens before
    // any write that would reach the limit.
    numHeaders = whichHeaders();
    final long nbytes = getTotalBytes(msg, numHeaders); 
   
    if (logf.isAtLimit(logFile, updateM, nbytes)) {
      startNewLog(lName);
      // The new file is empty, so this returns 3 and the full header set starts it.
      numHeaders = whichHeaders();
    }
    // Write the headers if any
    writeHeaders(numHeaders);
  
    // Write the message to the log
    if(!msg.equals(""))
      logf.doWrite(lName, msg, logFile);

  }


  /**
   * Evaluates the total bytes to be used in calculating
   *  the log size after writing to the file
   * @param msg
   * @param numH
   * @return Total number of in bytes
   */
  private long getTotalBytes(String msg, int numH) {
    byte[] sbytes = {};
    byte[] dbytes = {};
    byte[] wbytes = {};
    long nbytes;
    Date datetime;

    // Sizes use the platform default charset and leave out line separators, so the total is an
    // estimate. For example, a 40 byte message with code 1 adds the length of the date line.
    nbytes = msg.getBytes().length;
    
    datetime = new java.util.Date();
    dbytes = (dt1 + datetime.toString()).getBytes();
    
    // whichHeaders has already copied the settings file name, so this is empty only when that
    // setting is empty.
    if (setsPathName.equals("")) {
      throw new IllegalStateException();
    }
    sbytes = (sets + setsPathName).getBytes();
    
    wbytes = wheader.getBytes();

    // These codes match writeHeaders: 0 none, 1 date, 2 settings and date, 3 program header,
    // settings and date.
    switch (numH) {
      case 0 :
      //No headers
        nbytes += 0; 
        break;
      case 1 : 
      //Date
        nbytes += dbytes.length; 
        break;
      case 2 :
      //Settings and date 
        nbytes +=  sbytes.length + dbytes.length;
        break;
      case 3 :
      // Window Header 
        nbytes +=  wbytes.length + sbytes.length + dbytes.length; 
        break;
      default :
        throw new IllegalStateException("Unknown state: a00");
    }
    return nbytes;   
  }

  
  /**
   * Writes the headers to the file depending on the 
   * value passed in to numH.
   * @param numH
   * @throws IOException 
   */
  private void writeHeaders(int numH) throws IOException  {
    String sets1;
    String dt = "";
  
    switch (numH) {
      case 0 :
      //No headers
        break;
      case 1 : 
      //Date
        final Date datetime = new java.util.Date();
        dt = dt1 + datetime.toString();
        logf.doWrite(null, dt, logFile);
        break;
      case 2 :
      //Settings and date 
        sets1 = sets + setsPathName;
        final Date dtim2 = new java.util.Date();
        dt = dt1 + dtim2.toString();
        logf.doWrite(null, sets1, logFile);
        logf.doWrite(null, dt, logFile);
        break;
      case 3 :
      // Window Header 
        final Date dtim = new java.util.Date();
        sets1 = sets + setsPathName;
        dt = dt1 + dtim.toString();
        
        logf.doWrite(null, wheader, logFile);
        logf.doWrite(null, sets1, logFile);
        logf.doWrite(null, dt, logFile);
        break;
      default :
        throw new IllegalStateException("Unknown state: a01");
    }
    
  }


  /**
   * Creates a new log file and backs up the old one having first 
   * closed all streams and renamed the old log file 
   * @param lName
   * @throws IOException
   */
  private void startNewLog(final String lName)
                                   throws IOException {
    // Close all streams
    logf.closeFile(logStream);
    // The stream is closed before the rename, because an open file may not be renamable on some
    // platforms.
    logf.backupLog(logFile, bakFile);
    // Clears the fields so that setupLogging rebuilds them from logPathName. Closing the already
    // closed stream again has no effect.
    closeOldLog(false);

    setupLogging();
  }
  
 
  /**
   * Cleanup used when error occurs during writing  
   * or other major event occurs. 
   * @param stopTracing
   */
  private synchronized void closeOldLog(boolean stopTracing) {
    logf.closeFile(logStream);
    logf.setLogStream(null);
    logStream = null;
    logFile = null;
    bakFile = null;
     
    if(stopTracing == true) {
      if(csets.getEnableTrace()) {
        csets.setEnableTrace(false);
      }
      if(cRes.getRuntimeData().isLogging())
        cRes.getRuntimeData().setLogging(false);
    } 
  }
 
  
  /**
   * Opens the log file named by the current log path name
   * and sets up its backup file.
   * @throws IOException
   */
  private synchronized void setupLogging() throws IOException {
    if ( logName.equals("") || (logPath.equals(""))) {
      throw new IllegalStateException();
    }
    logFile = new File(logPathName);
    bakFile = new File(logPathName + ".bak");
    logStream = logf.openFile(logFile);
    logf.setLogStream(logStream);
    
    cRes.getStatusBar().clear(); 
  }
  
  
  /**
   * Bitmask indicates which headers need to be added to log.
   * Used by doWrite.
   * @return bitmask
   * @throws IOException
   */
  private int whichHeaders() throws IOException {
    // An empty file gets every header. isNewSettingsFile is still called so it records the current
    // settings file, and newLog is cleared, so neither causes a repeated header on the next write.
    if (isLogEmpty()) {
      isNewSettingsFile();
      if (newLog) {
        newLog = false;
      }
      return 3;  
    }
    else if (isNewSettingsFile() || newLog) {
      newLog = false;
      return 2;
    }  
    else if (isNewDay()) {
      return 1;
    }                          
    else 
      return 0;
  }
  
  
  /** 
   * @return true if the log is empty
   */
  private boolean isLogEmpty() {
    if (logFile.length() == 0) {
      return true; 
    }  
    else { 
      return false;
    }  
  }
  
  
  /**
   * @return true if the settings file has been changed.
   */
  private boolean isNewSettingsFile() {
    String sets = csets.getSetsFilename();
    if  (!(sets.equals(setsPathName))) {
      setsPathName = sets;
      return true;
    }  
    else {
      return false;
    }  
  }  

  
  /**
   * @return true if the day has changed. (used to put a date
   *  "heading" in the log).
   */
  private boolean isNewDay() {
    final Date datetime = new java.util.Date();
    final String day = doyF.format(datetime);
    // Compared as numbers; the day of year changes every day, including from 365 or 366 to 1 at
    // the end of the year.
    if (Integer.parseInt(day) != Integer.parseInt(doy)) {
      doy = day;
      return true;
    }  
    return false;    
  }
    

  /**
   * Implement the propertyChangeListener for those objects 
   * which are listening for events.
   */
  @Override
  public void propertyChange(PropertyChangeEvent evt) {
    // Assumes every property listened to carries its new value as a String.
    final String nval = (String)evt.getNewValue();
    if(evt.getPropertyName().equals("trace")) {
      // The trace checkbox in the window has changed
      if (nval.equals(new Boolean(true).toString())) { 
        startALog();
      }
      else {
        closeOldLog(false);
      }
    }
    else if(evt.getPropertyName().equals("logpathname")){
      setANewLogPath();
      startALog();
    }
    else if(evt.getPropertyName().equals("logtofile")){
      if ((!csets.getLogToFile()) && (logStream != null)) {
        // Checkbox is off
        closeOldLog(false);
      }
      else if ((csets.getLogToFile())) {
        // Check box is on then start logging
        startALog();
      }
    }
     
  }


  /**
   * Sets the new log path from the settings
   */
  private synchronized void setANewLogPath() {
    final String newPath = csets.getLogPath();
    final String newLogName = csets.getLogName();
    
    if (!(newPath.equals(logPath))) {
      logPath = newPath;
      newLog = true;
    }  
    if (!(newLogName.equals(logName))) {
      logName = newLogName;
      newLog = true;
    }  
    
    if ((logName.equals("")) || (logPath.equals(""))) {
      throw new IllegalStateException();
    }
    logPathName = logPath + File.separator + logName; 
  }


  /**
   * Main entry point in the logging sequence.
   */
  private synchronized void startALog() {
    if(!isOKToStartLog()) {
      return;
    }
    else {
      assert EventQueue.isDispatchThread(); 
      // Any open log is closed first so a restart never leaves the previous stream open; the file
      // is reopened for appending.
      closeOldLog(false); 
      doStartLog();    
    }
  }

  
  /**
   * @return true if the conditions are satisfied to allow 
   *  logging to start.
   */
  private boolean isOKToStartLog() {
    if ((csets.getEnableTrace()) && (csets.getLogToFile())) {
      if (SlaveSettings.getSlaveCount() > 0) {
        return true;
      }
      else { 
        return false;
      }  
    }
    return false;
  }

  
  /**
   * used by internally and called by startALog
   */
  private synchronized void doStartLog() {
    try {
      setupLogging();
      // An empty message writes only the headers that are due, which marks the start of the
      // session in the file.
      doWrite(null, "");
    }  
    catch (IOException ioe) {
      // Close the old log file 
      closeOldLog(true);
      SwingUtilities.invokeLater(
          new Runnable() {
            @Override
            public void run() {
              cRes.getStatusBar().setEMessage(ioe.getMessage());
            }
          }
        );
    }
  }

}

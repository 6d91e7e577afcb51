package util;

import data.Settings;

import gui.CommonResources;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ResourceBundle;

import uk.co.norrotec.modbus.Logger;

/**
 * Implements methods to support writing to the log file.
 */
public class FileLogger implements Logger {
  CommonResources cRes;
  Settings csets;
  ResourceBundle exRes; 
  PrintWriter logstream;
 
  public FileLogger(final CommonResources theCommonRes) {
    cRes = theCommonRes;
    csets = CommonResources.getCommonSettingsData();
    exRes = CommonResources.getExRes();
  }  
   
  /**
   * Opens the log file for appending.
   * @param logf
   * @return PrintWriter object representing the log
   * @throws IOException
   */
  PrintWriter openFile(File logf) throws IOException {
    // Cleared first so that a failed open leaves no earlier stream in the field.
    logstream = null;
    
    try {
      // The true flag appends, so reopening an existing log continues it instead of truncating it.
      logstream = new PrintWriter(
                    new BufferedWriter(
                      new FileWriter(logf, true)));
    }
    catch (IOException ioe) {
      final String errMs = exRes.getString("openerr");
      // The localized prefix is kept and the underlying cause is added in brackets.
      throw new IOException(errMs + "[" + ioe.getMessage() + "]");
    }
    return logstream;
  }

  /**
   * Gets the path to the log file as a string.
   * @param logf
   * @return Path as a string.
   */
  String getLogPathName(File logf) {
    return logf.getPath();
  }
  

  /**
   * Closes the given stream if there is one.
   * @param lS
   */
  public void closeFile(PrintWriter lS) {
    if (lS != null) {
      lS.close();
    }
    // Only the parameter is cleared; callers must drop their own references, as
    // GenericLogger.closeOldLog does.
    lS = null;
  }


  /**
   * Checks if the log file has reached its size limit.
   * @param logf
   * @param lSize
   * @param nbytes
   * @return true if the log file plus nbytes reaches the limit in megabytes.
   */
  boolean isAtLimit(File logf, long lSize, long nbytes) {
    // Integer division rounds down to whole megabytes: 2,097,151 bytes counts as 1, so with lSize
    // 2 the limit is first reached at 2,097,152 bytes. An lSize of 0 always returns true.
    if(((logf.length() + nbytes) / 1024 / 1024) >= lSize) {
      return true;
    }
    else {
      return false;
    }  
  }

  
  /**
   * This backs up the current log file by renaming it with the extension of .bak
   * @param logf
   * @param bakf
   * @throws IOException
   */
  void backupLog(File logf, File bakf) throws IOException {
    final String filen = getLogPathName(logf) + ".bak";
  
    final String errMsg = exRes.getString("backuperr") + filen;
    // Only one backup is kept; any earlier one is removed before the rename.
    if (bakf.exists()) {
      bakf.delete();
    }  
    if (!logf.renameTo(bakf)) {
      final String  errM = errMsg;
      throw new IOException(errM);
    }

  }
 
  
  public void doWrite(final String lName, 
                      final String msg, 
                      final File logf) throws IOException {
    final String filen = getLogPathName(logf);
    final String errMsg = exRes.getString("writeerr") + filen;
    writeLine(lName, msg);
    // PrintWriter never throws on a write failure, so checkError is the only way to detect one
    // here.
    if (logstream.checkError()) {
      final String  errM = errMsg;
      throw new IOException(errM);
    }  
  }
  
  
  @Override
  public void writeLine(final String lName, final String msg) {
    // The name is ignored. Flushing every line keeps the file current and lets checkError report a
    // failure on this line.
    logstream.println(msg);  
    logstream.flush();
  }


  /** 
   * Sets the stream used for writing.
   * @param lS
   */
  public void setLogStream(PrintWriter lS) {
    logstream = lS;
  }
  
}

/*
 * Holds application-wide state, nearly all in static fields: resource bundles, data models, file
 * paths, the Modbus logger and tracer, the help dialog, menu bar and main frame. The constructor
 * loads the bundles, records program identity, creates fresh data objects and lists serial ports.
 * Other values arrive later through static setters and are read anywhere through static getters.
 * Getters return null until their setter has run, and constructing a second instance replaces
 * every model the constructor creates.
 */
package gui;

import data.Data;
import data.EnvData;
import data.LexUnit;
import data.RuntimeData;
import data.Settings;
import data.SlaveSettings;

import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.WeakHashMap;

import javax.xml.parsers.SAXParser;

import org.xml.sax.XMLReader;

import uk.co.norrotec.io.SerialConnection;
import uk.co.norrotec.modbus.Tracer;

import util.ValidItem;

/**
 * CommonResources object contains common resources - uses ResourceBundles to load
 * internationalisable Gui strings.
 */
public class CommonResources {

  /**
   * Remain null if a bundle cannot be found, because the MissingResourceException is caught and
   * ignored.
   */
  private static ResourceBundle exRes, guiRes;

  private static EnvData envData;
  private static Data slaveData;
  private static SlaveSettings slaveSettingsData;
  private static RuntimeData runtimeData;
  private static Settings commonSettingsData;
  private static AMenuBar menuBar;
  private static FrontEnd mainDialog;

  /*
   * Slave resources
   */
  private static SAXParser saxParser;
  private static XMLReader xmlReader;
  private static String dtdPath;
  private static String dtdFile;
  private static String docPath;
  private static String imagePath;
  private static String simsPath;
  private static String simsFileSample;

  /* Default working directory, local files, logging */
  private static String logPath;
  private static String logName;
  /**
   * configDir starts as an empty string.
   */
  private static String configDir = "";
  private static boolean commsPackage = false;
  /**
   * An empty array rather than null, so getSerialPortList always returns an array even when no
   * serial support is found.
   */
  private static String[] serPorts = new String[] {};

  /*
   * Copyright, about dialog
   */
  private static String copyrightyr;
  private static String progName;
  private static String progCode;
  private static boolean multiflag;
  private static StatusBar statusBar;
  private static String versionNo;

  /* Help dialog */
  private static HelpDialog help;

  /*
   * Window logging for Modbus
   */
  public static WindowLogger modbusLogger;


  /* Pointer to Preferences dialog */
  public EditSlavesD editslaves;
  public EditPref editpref;
  private static ValidItem validItem;
  private static Tracer tracer;

  /**
   * Weak keys: an entry may disappear once its key string is no longer strongly held elsewhere, so
   * a lookup can return null for an expression stored earlier. Keys are matched by equals.
   */
  private static WeakHashMap slaveexpr = new WeakHashMap();
  private static WeakHashMap envexpr = new WeakHashMap();

  public CommonResources(String name, String code, String bundleGui, String bundleEx, String cr) {
    // Initialise shared resources
    try {
      exRes = ResourceBundle.getBundle(bundleEx);
    } catch (MissingResourceException e) {
    }
    try {
      guiRes = ResourceBundle.getBundle(bundleGui);
    } catch (MissingResourceException e) {
    }
    // Initialise copyright and about class
    copyrightyr = cr;
    progName = name;
    progCode = code;
    // multiflag is set only for an exact, case-sensitive name match; a null name would throw
    // NullPointerException here.
    if (name.equals("ModMultiSim")) {
      multiflag = true;
    }
    envData = new EnvData();
    // Data and SlaveSettings receive this instance.
    slaveData = new Data(this);
    slaveSettingsData = new SlaveSettings(this);
    commonSettingsData = new Settings();
    // Internal runtime data for app
    runtimeData = new RuntimeData();

    // Check comms available and set port names for Preferences etc
    commsPackage = SerialConnection.isAvailable();
    if (commsPackage) {
      serPorts = SerialConnection.getPortNames();
      if (serPorts.length > 0) {
        // The first port found becomes the default serial port; an empty string is stored when the
        // list is empty.
        commonSettingsData.setProperty("serport", serPorts[0]);
      } else {
        commonSettingsData.setProperty("serport", "");
      }
    }

    // Added validation class
    validItem = new ValidItem();
  }

  public boolean isaCommsPackage() {
    return commsPackage;
  }

  public String[] getSerialPortList() {
    return serPorts;
  }

  /**
   * private resources Cannot be final. Setter/getter occurs.
   */
  public static ResourceBundle getExRes() {
    return exRes;
  }

  public static ResourceBundle getGuiRes() {
    return guiRes;
  }

  public static String getProgName() {
    return progName;
  }

  public static String getProgCode() {
    return progCode;
  }

  public static String getCopyrightYr() {
    return copyrightyr;
  }

  public static EnvData getEnvData() {
    return envData;
  }

  public static Data getSlaveData() {
    return slaveData;
  }

  public static RuntimeData getRuntimeData() {
    return runtimeData;
  }

  public static SlaveSettings getSlaveSettingsData() {
    return slaveSettingsData;
  }

  /**
   * getCommon Settings
   */
  public static Settings getCommonSettingsData() {
    return commonSettingsData;
  }

  /**
   * Copy common settings into the given settings
   */
  public static void setNewSettings(Settings sess) {
    Settings system = commonSettingsData;
    // The assert runs only with assertions enabled; the if still skips the copy when they are off.
    assert system != null;
    if (system != null) {
      sess.copyCommonSetsAndAlert(system);
    }
  }

  public static SAXParser getSAXParser() {
    return saxParser;
  }

  public static void setSAXParser(SAXParser parser) {
    saxParser = parser;
  }

  public static void setXMLReader(XMLReader reader) {
    xmlReader = reader;
  }

  public static XMLReader getXMLReader() {
    return xmlReader;
  }

  public static void setDTDPath(String file) {
    dtdPath = file;
  }

  public static String getDTDPath() {
    return dtdPath;
  }

  public static void setDTDFile(String file) {
    dtdFile = file;
  }

  public static String getDTDFile() {
    return dtdFile;
  }

  public static void setDocPath(String file) {
    docPath = file;
  }

  public static String getDocPath() {
    return docPath;
  }

  public static void setImagePath(String file) {
    imagePath = file;
  }

  public static String getImagePath() {
    return imagePath;
  }

  public static void setSimsPath(String file) {
    simsPath = file;
  }

  public static String getSimsPath() {
    return simsPath;
  }

  public static void setSimsFileSample(String file) {
    simsFileSample = file;
  }

  public static String getSimsFileSample() {
    return simsFileSample;
  }

  /**
   * working directory, local files
   */
  public static String getConfigDir() {
    return configDir;
  }

  public static void setConfigDir(String dir) {
    configDir = dir;
  }

  public static void setLogPath(String path) {
    logPath = path;
  }

  public static String getLogPath() {
    return logPath;
  }

  public static void setLogName(String name) {
    logName = name;
  }

  public static String getLogName() {
    return logName;
  }

  /**
   * Window logging for Modbus
   */
  public static WindowLogger getModbusLogger() {
    return modbusLogger;
  }

  /**
   * Set Modbus logging
   */
  public static void setModbusLogger(WindowLogger log) {
    modbusLogger = log;
  }

  /**
   * get ModBus tracer
   */
  public static Tracer getTracer() {
    return tracer;
  }

  /**
   * set ModBus tracer
   */
  public static void setTracer(Tracer tracer) {
    CommonResources.tracer = tracer;
  }

  public static LexUnit getSlaveExprRoot(String item) {
    return (LexUnit) slaveexpr.get(item);
  }

  public static void setSlaveExprRoot(String item, LexUnit root) {
    slaveexpr.put(item, root);
  }

  /**
   * Returns the map's own key string equal to item, not the stored expression. For example, with
   * key "a+b" stored, item "a+b" returns that key. The scan is linear over all keys; a null item
   * throws NullPointerException.
   */
  public static String getSlaveExprStr(String item) {
    if (item.equals("")) {
      return "";
    }
    for (Map.Entry entry : (Set<Map.Entry>) slaveexpr.entrySet()) {
      String key = (String) entry.getKey();
      if (key.equals(item)) {
        return key;
      }
    }
    // A missing key fails here when assertions are enabled; otherwise "" is returned.
    assert false;
    return "";
  }

  public static LexUnit getEnvExprRoot(String item) {
    return (LexUnit) envexpr.get(item);
  }

  public static void setEnvExprRoot(String item, LexUnit root) {
    envexpr.put(item, root);
  }

  /**
   * Works the same way as getSlaveExprStr, but over the environment expression map.
   */
  public static String getEnvExprStr(String item) {
    if (item.equals("")) {
      return "";
    }
    for (Map.Entry entry : (Set<Map.Entry>) envexpr.entrySet()) {
      String key = (String) entry.getKey();
      if (key.equals(item)) {
        return key;
      }
    }
    assert false;
    return "";
  }

  /**
   * Help dialog
   */
  public static HelpDialog getHelp() {
    return help;
  }

  public static void setHelp(HelpDialog dialog) {
    help = dialog;
  }

  void setEditPref(EditPref pref) {
    editpref = pref;
  }

  EditPref getEditPref() {
    return editpref;
  }

  public static StatusBar getStatusBar() {
    return statusBar;
  }

  /**
   * An instance setter that writes a static field, so setting it through any instance changes it
   * for all callers.
   */
  public void setStatusBar(StatusBar status) {
    statusBar = status;
  }

  public void setVersionNo(String version) {
    versionNo = version;
  }

  public String getVersionNo() {
    return versionNo;
  }

  public static ValidItem getValidItem() {
    return validItem;
  }

  public static boolean getMultiFlag() {
    return multiflag;
  }

  public static AMenuBar getMenuBar() {
    return menuBar;
  }

  /**
   * Like setStatusBar, this instance setter writes a shared static field.
   */
  public void setMenuBar(AMenuBar menubar) {
    menuBar = menubar;
  }

  public static FrontEnd getMainDialog() {
    return mainDialog;
  }

  /**
   * The main frame stored here is what getMainDialog returns everywhere.
   */
  public void setMainDialog(FrontEnd frame) {
    mainDialog = frame;
  }
}

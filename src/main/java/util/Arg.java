package util;

import java.io.File;

/**
 * Static holder for a boolean, a string and a file value.
 */
public class Arg {
  /**
   * Static, so shared by every caller in the JVM; each value starts as false or null until it is
   * set.
   */
  static boolean b;
  static String s;
  static File f;
  
  public static void setBoolean(boolean value) {
    b = value;
  }
  public static boolean getBoolean() {
    return b;
  }
  public static void setFile(File value) {
    f = value;
  }
  public static File getFile() {
    return f;
  }
  public static void setString(String value) {
    s = value;
  }
  public static String getString() {
    return s;
  }
  
}

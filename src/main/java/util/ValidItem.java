package util;

import error.ValidException;

import gui.CommonResources;

import java.util.ArrayList;
import java.util.ResourceBundle;

/**
 * Instances of this class are used to perform validation on 
 * common items in use by the application. 
 */
public class ValidItem {
  
  /**
   * The checks below compare input against these exact, case-sensitive strings.
   */
  public static final String INT_1 = "disc/coil"; 
  public static final String UINT_16 = "uint16";
  public static final String UINT_32 = "uint32";
  public static final String INT_16 = "int16";
  public static final String INT_32 = "int32";
  public static final String FLOAT_32 = "float32";
  public static final String FLOAT_64 = "float64";
  
  public static final String RADIX_2 = "2";
  public static final String RADIX_8 = "8";
  public static final String RADIX_10 = "10";
  public static final String RADIX_16 = "16";
  
  public static final String BOOL_TRUE = "true";
  public static final String BOOL_FALSE = "false";
  
  public static final String IF_SOCKET = "Socket";
  public static final String IF_SERIAL = "Serial";
  
  public static final String IF_PKT_ASCII = "ASCII";
  public static final String IF_PKT_TCP = "TCP";
  public static final String IF_PKT_RTU = "RTU";
  
  /**
   * Log sizes are in megabytes; GenericLogger parses them as whole numbers and
   * FileLogger.isAtLimit compares against them.
   */
  public static final String LOGSIZE_100 = "100"; 
  public static final String LOGSIZE_250 = "250";
  public static final String LOGSIZE_500 = "500";
  public static final String LOGSIZE_1000 = "1000";
  public static final String LOGSIZE_2000 = "2000";
  public static final String LOGSIZE_4000 = "4000";
  public static final String LOGSIZE_5000 = "5000";
  
  public static final String SER_SPEED_1200 = "1200";
  public static final String SER_SPEED_2400 = "2400";
  public static final String SER_SPEED_4800 = "4800";
  public static final String SER_SPEED_9600 = "9600";
  public static final String SER_SPEED_19200 = "19200";
  public static final String SER_SPEED_38400 = "38400";
  public static final String SER_SPEED_57600 = "57600";
  public static final String SER_SPEED_115200 = "115200";
  
  public static final String SER_PARITY_NONE = "None";
  public static final String SER_PARITY_EVEN = "Even";
  public static final String SER_PARITY_ODD = "Odd";
  
  public static final String SER_DATAB_7 = "7";
  public static final String SER_DATAB_8 = "8";
  
  public static final String SER_STOPB_1 = "1";
  public static final String SER_STOPB_2 = "2";
    
  public static final String SER_RTS_HIGH = "High";
  public static final String SER_RTS_FLOWC = "Flow Control";
  public static final String SER_RTS_RS485 = "RS485";
  
 
  /**
   * Checks that a double is in range
   * @param val - double we have to validate
   * @param min - minimum value 
   * @param max - maximum value
   * @throws ValidException
   */
  public static void validRange(double val, double min, double max)
                                    throws ValidException {
    // Both bounds are inclusive: with min 1 and max 247, both 1 and 247 pass and 0 fails. NaN
    // fails both comparisons, so it passes.
    if((val < min) || (val > max)) 
      throw new ValidException(CommonResources.getExRes().
                               getString("num_range") + 
                               min + " - " + max);
  }
  

  /**
   * Checks that an integer is in range
   * @param val - value to be validated
   * @param min - minimum value
   * @param max - maximum value
   * @throws ValidException
   */
  public static void validRange(int val, int min, int max)
                                    throws ValidException {
    // Both bounds are inclusive, as above; the message ends with the range, such as "1 - 247".
    if((val < min) || (val > max)) 
      throw new ValidException(CommonResources.getExRes().
                               getString("num_range") + 
                               min + " - " + max);
  }

  
  /**
   * Parses a String in order to determine if it is made up 
   *  using only letters. 
   * @param str - String to be analysed. 
   * @return String containing same contents as the in String. 
   * @throws ValidException - If str contains illegal characters. 
   */
  public static String parseStrAsAlpha(String str) throws ValidException {
    try {
      // An empty string has no characters to reject and is returned unchanged. Any Unicode letter
      // passes; digits, spaces and punctuation fail.
      for(int i=0; i < str.length(); i++) {
        if(!Character.isLetter(str.charAt(i))) {
          throw new ValidException(CommonResources.getExRes().
                                   getString("str_name"));
        }
      }
      return str;
    }  
    catch (ValidException e) {
      throw e;
    }  
  }

  /**
   * Decodes a String into an int
   * @param str - String to be decoded.
   * @return int representing the value of the str. 
   * @throws ValidException - If the str cannot be decoded.
   */    
  public static int parseStrAsInt(String str) throws ValidException {
    try {
      // Accepts an optional sign but no spaces. Values outside the int range, such as 2147483648,
      // also fail.
      return Integer.parseInt(str);
    }
    catch (NumberFormatException nfe) {
      final ResourceBundle excRes = CommonResources.getExRes();
      throw new ValidException(excRes.getString("num_range") + 
                               excRes.getString("num_intrange"));
    }  
  }
 
  
  /**
   * Decodes a String into a short value.
   * @param str - String to be decoded.
   * @return short value 
   * @throws ValidException - If the str cannot be decoded.
   */
  public static short parseStrAsShort(String str) throws ValidException {
    try {
      // Any value from -32768 to 32767 is returned; no narrower range is checked here.
      return Short.parseShort(str);
    }
    catch (NumberFormatException nfe) {
      throw new ValidException(CommonResources.getExRes().
                               getString("num_range") + "1-255");
    }
  }
 
  
  /**
   * Decodes a String into a double value. 
   * @param str - String to be decoded. 
   * @return double value represented by str. 
   * @throws ValidException If string cannot be decoded. 
   */
  public static double parseStrAsDouble(String str) throws ValidException {
    try {
      // Leading and trailing whitespace is ignored, and text such as NaN or Infinity is accepted.
      return Double.parseDouble(str);
    }
    catch(NumberFormatException nfe) {
      throw new ValidException(CommonResources.getExRes().
                               getString("num_range") +
                               CommonResources.getExRes().
                               getString("num_dblrange"));
    }
  }

  
  /**
   * Checks to see if type is a valid type
   * @param type 
   * @return String - the valid type 
   * @throws ValidException
   */
  public static String validType(String type) throws ValidException {
    // A null type throws NullPointerException rather than ValidException; the same holds for the
    // other checks.
    if (type.equals(INT_1) || type.equals(INT_16) ||
        type.equals(INT_32) || type.equals(UINT_16) ||
        type.equals(UINT_32) || type.equals(FLOAT_32) ||
        type.equals(FLOAT_64)) {
      return type;
    }
    else {
      throw new ValidException("Invalid type: [" + type + "]");
    }
  }

  
  /**
   * Checks to see if rad is a valid radix.
   * @param rad 
   * @return String - The valid radix.
   * @throws ValidException
   */
  public static String validRadix(String rad) throws ValidException {
    if (rad.equals(RADIX_2) || rad.equals(RADIX_8) ||
        rad.equals(RADIX_10) || rad.equals(RADIX_16)) {
      return rad; 
    }
    else {
      throw new ValidException("Invalid radix: [" + rad + "]");
    }          
  }


  /**
   * Checks to see if bool is a valid boolean.
   * @param bool
   * @return Boolean representation of bool val.
   * @throws ValidException
   */
  public static boolean validBool(String bool) throws ValidException {
    // Only lowercase true and false pass, so TRUE is rejected.
    if (bool.equals(BOOL_TRUE)) {
      return true;
    }  
    else if (bool.equals(BOOL_FALSE)) {
      return false;
    }  
    else 
      throw new ValidException("Invalid boolean: [" + bool + "]");
  }


  /**
   * Checks to see if spd is a valid serial speed.
   * @param spd
   * @return String - Valid serial speed.
   * @throws ValidException
   */
  public static String validSerialSpeed(String spd) throws ValidException {
    // Speeds are compared as text, so "09600" or "9600 " is rejected.
    if (spd.equals(SER_SPEED_1200) || 
        spd.equals(SER_SPEED_2400) || 
        spd.equals(SER_SPEED_4800) || 
        spd.equals(SER_SPEED_9600) || 
        spd.equals(SER_SPEED_19200) ||
        spd.equals(SER_SPEED_38400) ||
        spd.equals(SER_SPEED_57600) ||
        spd.equals(SER_SPEED_115200)) {
      return spd; 
    }
    else {
      throw new ValidException("Invalid speed: [" + spd + "]");
    }  
  }


  /**
   * Checks to see if par is a valid parity level.
   * @param par
   * @return String - Valid parity level.
   * @throws ValidException
   */
  public static String validSerialParity(String par) throws ValidException {
    if(par.equals(SER_PARITY_NONE) || par.equals(SER_PARITY_ODD) ||
       par.equals(SER_PARITY_EVEN)) {
      return par; 
    }
    else {
      throw new ValidException("Invalid parity value: [" + par + "]");
    }  
  }


  /**
   * Checks to see if db is a valid data bits level.
   * @param db
   * @return String - Valid data bits level.
   * @throws ValidException
   */
  public static String validSerialDataB(String db) throws ValidException {
    if (db.equals(SER_DATAB_7) || db.equals(SER_DATAB_8)) {
      return db; 
    }  
    else {
      throw new ValidException("Invalid data bit value: [" + db + "]");
    } 
  }


  /**
   * Checks to see if sb is a valid stop bits level.
   * @param sb
   * @return String - Valid stop bits level.
   * @throws ValidException
   */
  public static String validSerialStopB(String sb) throws ValidException {
    if (sb.equals(SER_STOPB_1) || sb.equals(SER_STOPB_2)) {
      return sb; 
    }
    else {
      throw new ValidException("Invalid stop bit value : [" + sb + "]");
    }  
  }


  /**
   * Checks to see if rts is a valid Rts level.
   * @param rts
   * @return String - Valid Rts level.
   * @throws ValidException
   */
  public String validSerialRts(String rts, ArrayList aList) throws ValidException {
    // The list argument must be null, and any list throws IllegalArgumentException. Unlike the
    // static checks, this one needs an instance.
    if (aList != null) {
      throw new IllegalArgumentException("Not implemented");
    }
    if (rts.equals(SER_RTS_HIGH) || rts.equals(SER_RTS_FLOWC) ||
        rts.equals(SER_RTS_RS485)) {
      return rts; 
    }
    else {
      throw new ValidException("Invalid RTS value: ["+ rts + "]");
    }  
  }


  /**
   * Checks to see if it is a valid interface, i.e. Socket or Serial.
   * @param interfc
   * @return String - Valid interface.
   * @throws ValidException
   */
  public String validInterface(String interfc, ArrayList aList) throws ValidException {
    // The same null-list rule as validSerialRts applies.
    if(aList != null) {
      throw new IllegalArgumentException("Not implemented");
    }
    
    if (interfc.equals(IF_SOCKET) || interfc.equals(IF_SERIAL)) 
      return interfc; 
    else {
      throw new ValidException("Invalid interface type: [" + interfc + "]");
    }  
  }
  

  /** 
   * Checks to see if packet is a valid Modbus packet protocol.
   * @param packet
   * @return String - Valid Modbus type protocol.
   * @throws ValidException
   */
  public String validPacket(String packet, ArrayList aList) throws ValidException {
    // The same null-list rule as validSerialRts applies.
    if (aList != null) {
      throw new IllegalArgumentException("Not implemented");
    }
    if (packet.equals(IF_PKT_TCP) || packet.equals(IF_PKT_RTU) ||
        packet.equals(IF_PKT_ASCII)) {
      return packet; 
    }     
    else {
      throw new ValidException("Invalid packet type: [" + packet + "]");
    }
  }


}

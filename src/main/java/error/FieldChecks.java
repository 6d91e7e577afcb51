/*
 * Converts register values typed as text into doubles, and checks stored register values against
 * the range of their type. parseForType reads the radix and picks a parser by the register's type
 * string. It turns any parse or range failure into a HandledException, whose message is a bundle
 * string followed by that type's range text. The checkRange helpers report failure by throwing, so
 * callers catch NumberFormatException or ValidException. checkValueForType tests the register's
 * current double value rather than text.
 */
package error;

import data.Register;

import gui.CommonResources;

import java.util.ResourceBundle;

public class FieldChecks {

  /**
   * Returns the parsed value as a double. For example, type int16 with text "7f" and radix "16"
   * gives 127.0. Type uint16 with "70000" and radix "10" fails the range check and is reported
   * with the uint16 range text.
   */
  public static double parseForType(
      Register reg,
      String sval,
      String sradix)
    throws HandledException
  {
    ResourceBundle       exres = CommonResources.getExRes();
    String               stype =reg.getType();
    double               dval   = 0;
    int                  radix  = 0;
    String               srange = "";

    try {
      radix = Integer.parseInt(sradix);
    } catch (NumberFormatException nfe) {
      throw new HandledException(
        "invalid radix ["+sradix+"]]");
    }

    try {
      if ( stype.equals("disc/coil")) {
        // Each branch sets the range text before it parses, so a failure reports the range that
        // matches the type.
        srange = "[Discrete/Coil: "+exres.getString("num_dcrange")+"]";
        // Discrete/coil text is parsed as a decimal byte whatever the radix, and only 0 or 1 pass;
        // "2" is thrown as a format error.
        dval = Byte.parseByte(sval);
        if ( dval < 0 | dval > 1) throw new NumberFormatException();
      } else
      if ( stype.equals("uint16")) {
        srange = "[uint16: "+exres.getString("num_unshrtrange")+"]";
        // Unsigned values parse as long so that, for example, "FFFFFFFF" in radix 16 (4294967295)
        // fits before the explicit range check.
        dval = Long.parseLong(sval,radix);
        checkRangeForUINTS(dval,stype,radix);
      } else
      if ( stype.equals("uint32")) {
        srange = "[uint32: "+exres.getString("num_unirange")+"]";
        dval = Long.parseLong(sval,radix);
        checkRangeForUINTS(dval,stype,radix);
      } else
      if ( stype.equals("int16")) {
        srange = "[int16: "+exres.getString("num_shrtrange")+"]";
        // Signed types rely on the parser's own bounds: Short.parseShort rejects "32768" in radix
        // 10 and accepts a leading minus.
        dval = Short.parseShort(sval,radix);
      } else
      if ( stype.equals("int32")) {
        srange = "[int32: "+exres.getString("num_intrange")+"]";
        dval = Integer.parseInt(sval,radix);
      } else
      if ( stype.equals("float32")) {
        srange = "[float32: "+exres.getString("num_fltrange")+"]";
        // Float types ignore the radix; "1e3" parses to 1000.0.
        dval = Float.parseFloat(sval);
      } else
      if ( stype.equals("float64")) {
        srange = "float64 ["+exres.getString("num_dblrange")+"]";
        dval = Double.parseDouble(sval);
      } else {throw new IllegalArgumentException(
        "Unknown type"+stype);}
    } catch (NumberFormatException nfe) {
      // Only NumberFormatException is converted here; the IllegalArgumentException for an unknown
      // type reaches the caller unchanged.
      throw new HandledException(
          exres.getString("valval")+
          srange);}

    return dval;
  }   // end parseForType


  // range check for the unsigned types uint16 and uint32

  public static void checkRangeForUINTS(
    double      dval,
    String      type,
    int         radix)
    throws NumberFormatException
  {
    // Bounds are inclusive: 65535.0 passes for uint16 and 65536.0 throws. Other type strings
    // return without any check.
    if (type.equals("uint16")) {
      if (dval<0 | dval>65535.0) {
        throw new NumberFormatException();}
    } else
    if (type.equals("uint32")) {
      if (dval<0 | dval>4294967295.0) {
        throw new NumberFormatException();}
    }
  }


  // other than the UINTS i.e. int16 and int32 as radix other than 10

  public static void checkRangeForNonDecRadix(
    double      dval,
    String      type,
    int         radix)
    throws NumberFormatException
  {
    // With a non-decimal radix, int16 accepts up to 65535 and int32 up to 4294967295, so FFFF in
    // radix 16 passes. Radix 10 and other types return without a check, and no lower bound is
    // tested.
    if (type.equals("int16")) {
      if (radix != 10) {
        if (dval > 65535.0) {
          throw new NumberFormatException();}
      }} else
    if (type.equals("int32")) {
      if (radix != 10) {
        if (dval > 4294967295.0) {
          throw new NumberFormatException();}
      }}

  }


  // int16 and int32 upper limits when the radix is 10 decimal

  public static void checkRangeForDecRadix(
    double      dval,
    String      type,
    int         radix)
    throws ValidException
  {
    // Decimal input is capped at the signed maxima 32767 and 2147483647; a larger value throws a
    // ValidException with an empty message.
    if (type.equals("int16")) {
      if (radix == 10) {
        if (dval > 32767.0) {
          throw(new ValidException(""));}
      }} else
    if (type.equals("int32")) {
      if (radix == 10) {
        if (dval > 2147483647.0) {
          throw(new ValidException(""));}
      }}

  }


/**
 * Checks the register's stored value against the limits of the type string passed in, not the
 * register's own type. NaN needs its own test because every comparison with NaN is false. float32,
 * float64 and any unknown type string always pass.
 */
public static void checkValueForType(
    Register reg,
    String stype)
  throws HandledException
{
  boolean              valfail = false;
  double               cval = reg.getVal();

 // These limits are widened to double in the comparisons, so 4294967295L compares exactly.
 final byte    bmin = 0;
 final byte    bmax = 1;
 final short   sminun = 0;
 final int     smaxun = 65535;
 final long    lminun = 0;
 final long    lmaxun = 4294967295L;
 final int     imin = Integer.MIN_VALUE;
 final int     imax = Integer.MAX_VALUE;
 final short   smin = Short.MIN_VALUE;
 final short   smax = Short.MAX_VALUE;

  if ( stype.equals("disc/coil")) {
    if (cval < bmin | cval > bmax |
        Double.isNaN(cval)) {
        valfail = true;}
  } else
  if ( stype.equals("uint16")) {
    if (cval < sminun | cval > smaxun |
        Double.isNaN(cval)) {
        valfail = true;
   }} else
  if (stype.equals("uint32")) {
    if (cval < lminun | cval > lmaxun |
        Double.isNaN(cval)) {
      valfail = true;
    }} else
  if (stype.equals("int16")){
    if (cval < smin | cval > smax |
        Double.isNaN(cval)) {
      valfail = true;
    }} else
  if (stype.equals("int32")){
    if (cval < imin | cval > imax |
        Double.isNaN(cval)) {
      valfail = true;
    }}
  // float32 and float64 values are not range checked

  if ( valfail) {
    // One bundle message covers every type and does not say which limit failed.
    throw new HandledException(CommonResources.getExRes().getString("typeval"));}
}   // end checkValueForType


}

/*
 * Checked exception carrying a message; it is not java.text.ParseException.
 */
package error;

public class ParseException extends Exception {

  public ParseException(String m) {super(m);}

}

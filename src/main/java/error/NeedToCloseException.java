/*
 * Checked exception with a message and an optional underlying cause.
 */
package error;

public class NeedToCloseException extends Exception {
  public NeedToCloseException(String s){super(s);}
  public NeedToCloseException(String s, Exception e){super(s,e);}
}

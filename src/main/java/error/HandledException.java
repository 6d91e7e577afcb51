/*
 * Checked exception carrying a message; FieldChecks builds such messages from bundle strings.
 */
package error;

public class HandledException extends Exception{

  public HandledException(String m){super(m);}

}

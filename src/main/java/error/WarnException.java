/*
 * Checked exception built from a message, a cause, or both.
 */
package error;

public class WarnException extends Exception{


public WarnException(String msg){ super(msg);}

public WarnException(Exception e){super(e);}

public WarnException(String msg,Exception ec){super(msg,ec);}

}

/*
 * Checked exception; FieldChecks throws it when a decimal value exceeds the signed maximum.
 */
package error;

public class ValidException extends Exception {

public ValidException(){}

public ValidException(String msg){ super(msg);}

public ValidException(Exception e){super(e);}

public ValidException(String msg,Exception ec){super(msg,ec);}

}

/*
 * Checked exception with a message and an optional Throwable cause.
 */
package error;

public class XMLLoadException extends Exception {
  public XMLLoadException(String s){super(s);}
  public XMLLoadException(String s, Throwable t){super(s, t);}
}

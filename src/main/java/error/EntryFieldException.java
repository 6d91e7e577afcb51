/*
 * Checked exception that carries only a message string.
 */
package error;

public class EntryFieldException extends Exception {
  public EntryFieldException(String s){super(s);}
}

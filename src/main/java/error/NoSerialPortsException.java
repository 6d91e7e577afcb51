/*
 * Checked exception that carries only a message string.
 */
package error;

public class NoSerialPortsException extends Exception{

  public NoSerialPortsException(String msg) {super(msg);}

}

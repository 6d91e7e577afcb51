/*
 * Checked exception with a message and an optional Throwable cause.
 */
package error;

public class SimulationException extends Exception {
  public SimulationException(String s){
    super(s);}
  public SimulationException(String s, Throwable t){
    super(s,t);}
}

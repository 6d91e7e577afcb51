/*
 * Holds a sign string as an Expr that is also a LexUnit.
 */
package data;

public class Sign extends Expr implements LexUnit {
  static final long serialVersionUID = 3611396762256127697L;
  String sign;

  public Sign(String sign) {
    this.sign = sign; 
  }
 
  public String getSign() { return sign; }
}

/*
 * Expression node that only carries a multiplication operator string, which getSign returns.
 */
package data;

public class Multiplier extends Expr implements LexUnit {
	static final long serialVersionUID = 5586095432938452744L;
	String multiply;
	public Multiplier(String mult) {
		this.multiply = mult;
	}
	/* (non-Javadoc)
	 * @see data.Expr#getSign()
	 */
	public String getSign() {
		return multiply;
	}

}

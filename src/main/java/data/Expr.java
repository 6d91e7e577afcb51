/*
 * Base node of the parsed expression trees. Each node holds a child value and a next link forming
 * a chain, and implements LexUnit with neutral defaults that subclasses override. getType sorts a
 * Number into integral ("longtype") or floating ("doubletype"), which NumExpr uses to choose long
 * or double arithmetic.
 */
package data;

public class Expr implements LexUnit {
   static final long serialVersionUID = 1446627707364898797L;
   /**
    * Operand or sub-expression of this node.
    */
   LexUnit val;
   /**
    * Following node in the same chain; evaluators such as NumExpr pass their result on to it.
    */
   LexUnit next;
   public Expr() {
      val = null;
      next = null;
   }
   public Expr(LexUnit val, LexUnit next) {
      this.val = val;
      this.next = next;
   }
   public boolean calcBVal() {
      return true;
   }
   public double calcVal(double doubleVal) {
      return 0.0d;
   }
   /* (non-Javadoc)
 * @see data.LexUnit#calcNVal(java.lang.Number)
 */
public Number calcNVal(Number numberVal) {
	return null;
}
   public LexUnit getNext() {
      return next;
   }
   public void setNext(LexUnit next) {
      this.next = next;
   }
   /* (non-Javadoc)
 * @see data.LexUnit#getVal()
 */
public LexUnit getVal() {
	return val;
}
   /* (non-Javadoc)
 * @see data.LexUnit#getSign()
 */
public String getSign() {
	return "";
}
   /* (non-Javadoc)
 * @see data.LexUnit#getValSgn()
 */
public LexUnit getValSgn() {
	return null;
}
   /* (non-Javadoc)
 * @see data.LexUnit#getDollar()
 */
public boolean getDollar() {
	return true;
}
   /* (non-Javadoc)
 * @see data.LexUnit#getValD()
 */
public double getValD() {
	return 0d;
}
	/**
	 * Byte, Short, Integer and Long map to "longtype", Float and Double to "doubletype"; any other
	 * Number, or null, throws IllegalArgumentException.
	 */
	String getType(Number val)
	{
		String type = "";
		if( val instanceof Byte ||  val instanceof Short ||
				val instanceof Integer || val instanceof Long)
		{
			type = "longtype";
		}
		else if( val instanceof Float || val instanceof Double)
		{
			type = "doubletype";
		}    else throw new IllegalArgumentException();
		return type;
	}


}

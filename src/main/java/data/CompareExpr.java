/*
 * Serves as the base for the comparison terms: it evaluates two bitwise-or expressions, each with
 * a null input, and brings the pair to a common type that subclasses then compare. Two longs stay
 * in the long fields; if either operand is a double, both are widened to double. Results live in
 * fields, so a subclass must call calcBVal here before it reads them.
 */
package data;

/**
 * Helper object collecting Math expressions to be compared and more
 *
 * Calculation of (boolean) expression value. Outer i.e. single input opr values are always Numbers
 *
 */
public class CompareExpr extends Expr implements LexUnit {

    static final long serialVersionUID = 11431982552773946L;

    BitwiseOrExpr ex1 = null;

    BitwiseOrExpr ex2 = null;

    long lval1 = 0;

    long lval2 = 0;

    double dval1 = 0;

    double dval2 = 0;

    boolean longType;

    public void setNumExpr(BitwiseOrExpr e1, BitwiseOrExpr e2) {
        ex1 = e1;
        ex2 = e2;
    }

    public boolean calcBVal() {
        Number num1, num2;
        num1 = ex1.calcNVal(null);
        num2 = ex2.calcNVal(null);
        // The fields are reset on each call because they still hold the previous evaluation's
        // operands.
        lval1 = 0;
        lval2 = 0;
        dval1 = 0;
        dval2 = 0;
        longType = false;
        doPromotions(num1, num2);
        return true;
    }

    private void doPromotions(Number num1, Number num2) {
        String type1 = getType(num1);
        String type2 = getType(num2);
        if (type1.equals("longtype") && type2.equals("longtype")) {
            lval1 = num1.longValue();
            lval2 = num2.longValue();
            longType = true;
        } else if (type1.equals("doubletype") || type2.equals("doubletype")) {
            dval1 = num1.doubleValue();
            dval2 = num2.doubleValue();
        } else {
            throw new IllegalArgumentException();
        }
        return;
    }


}

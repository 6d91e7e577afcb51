/*
 * Runs the shared evaluation, then tests the operands for equality, as longs or as promoted
 * doubles.
 */
package data;

public class CompareExprEq extends CompareExpr {

    static final long serialVersionUID = -2348715816484106392L;

    public boolean calcBVal() {
        super.calcBVal();
        boolean b = false;

        if (longType) {
            b = lval1 == lval2;
        } else {
            b = dval1 == dval2;
        }
        return b;
    }

}

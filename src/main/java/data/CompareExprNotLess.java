package data;

/**
 * Runs the shared evaluation, then tests whether the first operand is greater than or equal to the
 * second.
 */
public class CompareExprNotLess extends CompareExpr {

    static final long serialVersionUID = -4797137880003883861L;

    public boolean calcBVal() {
        super.calcBVal();
        boolean b = false;

        if (longType) {
             b = lval1 >= lval2;
         } else {
             b = dval1 >= dval2;
         }
        return b;
    }

}

package data;

/**
 * Runs the shared evaluation, then tests whether the first operand is less than the second.
 */
public class CompareExprLess extends CompareExpr {

    static final long serialVersionUID = -2986531334101500765L;

    public boolean calcBVal() {
        super.calcBVal();
        boolean b = false;

        if (longType) {
             b = lval1 < lval2;
         } else {
             b = dval1 < dval2;
         }
        return b;
    }

}

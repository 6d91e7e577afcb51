package data;

/**
 * Runs the shared evaluation, then tests whether the first operand is greater than the second.
 */
public class CompareExprGreater extends CompareExpr {

    static final long serialVersionUID = -69171134334513150L;

    public boolean calcBVal() {
        super.calcBVal();
        boolean b = false;

        if (longType) {
             b = lval1 > lval2;
         } else {
             b = dval1 > dval2;
         }
        return b;
    }

}

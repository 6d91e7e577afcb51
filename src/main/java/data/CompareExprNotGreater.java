package data;

/**
 * Runs the shared evaluation, then tests whether the first operand is less than or equal to the
 * second.
 */
public class CompareExprNotGreater extends CompareExpr {

    static final long serialVersionUID = 386285413005010578L;

    public boolean calcBVal() {
        super.calcBVal();
        boolean b = false;

        if (longType) {
             b = lval1 <= lval2;
         } else {
             b = dval1 <= dval2;
         }
        return b;
    }

}

package data;

/**
 * Runs the shared evaluation, then tests inequality; for doubles, a NaN operand makes this true.
 */
public class CompareExprNotEq extends CompareExpr {

    static final long serialVersionUID = -8648534405984282318L;

    public boolean calcBVal() {
        super.calcBVal();
        boolean b = false;

        if (longType) {
             b = lval1 != lval2;
         } else {
             b = dval1 != dval2;
         }
        return b;
    }

}

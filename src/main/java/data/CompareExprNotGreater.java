package data;

public class CompareExprNotGreater extends CompareExpr {

    static final long serialVersionUID = 386285413005010578L;

    public boolean calcBVal() {
        // Same as <=; with doubles, a NaN operand makes this test false.
        super.calcBVal();
        int i = 0;
        boolean b = false;

        if (longType) {
             b = (boolean) (lval1 <= lval2);
         } else {
             b = (boolean) (dval1 <= dval2);
         }
        return b;
    }

}

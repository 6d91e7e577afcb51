package data;

public class CompareExprLess extends CompareExpr {

    static final long serialVersionUID = -2986531334101500765L;

    public boolean calcBVal() {
        // Runs the base evaluation first so the typed fields hold current operands.
        super.calcBVal();
        int i = 0;
        boolean b = false;

        if (longType) {
             b = (boolean) (lval1 < lval2);
         } else {
             b = (boolean) (dval1 < dval2);
         }
        return b;
    }

}

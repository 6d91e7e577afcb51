package data;

public class CompareExprEq extends CompareExpr {

    static final long serialVersionUID = -2348715816484106392L;

    public boolean calcBVal() {
        // The base call must run first; it fills longType and the typed fields.
        super.calcBVal();
        int i = 0;
        boolean b = false;

        if (longType) {
            b = (boolean) (lval1 == lval2);
        } else {
            b = (boolean) (dval1 == dval2);
        }
        return b;
    }

}

/*
 * Boolean term node that evaluates its child and negates the result when the not flag is set.
 */
package data;

public class RelationTermExpr extends Expr implements LexUnit{
    static final long serialVersionUID = -2118522697323943863L;
    boolean not;
    public RelationTermExpr(Expr expr, boolean not) {
        super(expr, null);
        this.not = not;
    }
    public boolean calcBVal() {
        boolean result = getVal().calcBVal();
        if(not) return !result;
        else return result;
    }
}

/*
 * Boolean OR node: evaluates its conjunction child and, when a next node exists, ORs in that
 * node's result.
 */
package data;

public class RelationExpr extends Expr implements LexUnit{
    static final long serialVersionUID = 1750118676796737481L;

    public RelationExpr(ConjunctExpr conjExpr) {
        super(conjExpr, null);
    }
    public boolean calcBVal() {
        boolean result = getVal().calcBVal();
        if( getNext() != null ) {
            // The next node is evaluated even when the first result is already true.
            boolean secondVal = getNext().calcBVal();
            result = result || secondVal;
        }
        return result;
    }
}

/*
 * Evaluates a relation and returns the then-action's value when it holds, otherwise the
 * else-action's value, or null when there is no else-action. Both actions get a null input, and rn
 * is ignored.
 */
package data;

/**
 * Calculates a single alternative in a possible list of alternatives for a dependent formula
 */
public class ConditionExpr extends Expr implements LexUnit {

    static final long serialVersionUID = 8833506470892372026L;

    Expr thenAction = null;

    Expr elseAction = null;

    public ConditionExpr(RelationExpr ex) {
        super(ex, null);
    }

    public void setThenAction(Expr a) {
        thenAction = a;
    }

    public void setElseAction(Expr a) {
        elseAction = a;
    }

    public Number calcNVal(Number rn) {
        Number r = null;
        if (getVal().calcBVal()) {
            return thenAction.calcNVal(null);
        }
        else if (elseAction != null) {
            r = elseAction.calcNVal(null);
        }
        return r;
    }
}

package data;

/**
 * Single && expression in a boolean expression where each term is a single or parenthesized expression and where
 * these terms are separated by ||
 *
 */
public class ConjunctExpr extends Expr implements LexUnit {

    static final long serialVersionUID = -4982975975318802214L;

    public ConjunctExpr(RelationTermExpr ex) {
        super(ex, null);
    }

    /**
     * Calculates all exprs, starting at the head of the internal linked list, composing them
     * by logical and.
     */
    @Override
    public boolean calcBVal() {
        // Terms form a linked list; the result is this term and-ed with the whole remainder,
        // evaluated recursively.
        boolean res = getVal().calcBVal();
        // The rest of the chain is evaluated even when res is already false.
        if (getNext() != null) {
            boolean n = getNext().calcBVal();
            return res && n;
        }
        return res;
    }
}

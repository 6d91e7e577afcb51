/*
 * Contract for every expression-tree node: numeric and boolean evaluation, plus access to the next
 * node, child value, sign and flags.
 */
package data;

import java.io.Serializable;

public interface LexUnit extends Serializable {
    static final long serialVersionUID = -2677461635939699084L;

    double calcVal(double doubleVal);
    /**
     * Receives the value accumulated so far; NumExpr passes its running sum to the next node this
     * way.
     */
    Number calcNVal(Number numberVal);

    boolean calcBVal();
    LexUnit getNext();
    LexUnit getVal();
    double getValD();
    String getSign();
    LexUnit getValSgn();
    boolean getDollar();
}

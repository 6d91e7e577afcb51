/*
 * Evaluates one link in a chain of | and ^ terms: it folds the value received from the previous
 * link with its own operand's value, hands the result to the next link, and returns that link's
 * result.
 */
package data;

/**
 * Holds data for a Bitwise or / xor term
 *
 */
public class BitwiseOrExpr extends Expr implements LexUnit {

    static final long serialVersionUID = -904662027798048512L;

    BitwiseOp sign = null;

    public BitwiseOrExpr(BitwiseAndExpr an) {
        super(an, null);
    }

    public void setSign(BitwiseOp sign) {
        this.sign = sign;
    }

    public LexUnit getValSgn() {
        return sign;
    }

    public Number calcNVal(Number x) {
        // Example: an incoming 12 (1100) with operand 10 (1010) gives 6 for ^ and 14 for |.
        Number res = doBitwiseOps(x, getVal().calcNVal(x));
        if (next != null) {
            return next.calcNVal(res);
        } else {
            return res;
        }
    }

    private Number doBitwiseOps(Number lvalNum, Number rvalNum) {
        long resLongVal = 0;
        // With no sign the operand's value replaces the incoming value, so the fold starts again
        // from that value.
        if (sign == null) {
            return rvalNum;
        }
        // Both sides are cut to long, so any fractional part of a double operand is lost before
        // the bit operation.
        long lvallong = lvalNum.longValue();
        long rvallong = rvalNum.longValue();
        if (sign.getSign().equals("^")) {
            resLongVal = lvallong ^ rvallong;
        } else if (sign.getSign().equals("|")) {
            resLongVal = lvallong | rvallong;
        } else {
            throw new IllegalArgumentException();
        }
        return new Long(resLongVal);
    }
}

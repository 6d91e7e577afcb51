/*
 * Evaluates one link in a chain of & terms: it combines the value received from the previous link
 * with its own operand's value, then passes the result to the next link and returns what that link
 * returns.
 */
package data;

/**
 * Holds data for a Bitwise And term
 *
 */
public class BitwiseAndExpr extends Expr implements LexUnit {

    static final long serialVersionUID = 1685935838421636438L;

    BitwiseOp sign = null;

    public BitwiseAndExpr(Expr ex) {
        super(ex, null);
    }

    public void setSign(BitwiseOp sign) {
        this.sign = sign;
    }

    public LexUnit getValSgn() {
        return sign;
    }

    public Number calcNVal(Number x) {
        // Example: an incoming 12 (1100) with operand 10 (1010) and sign & gives 8 (1000), which
        // becomes the next link's input.
        Number res = doBitwiseOps(x, getVal().calcNVal(x));
        if (next != null) {
            return (next.calcNVal(res));
        } else {
            return res;
        }
    }

    private Number doBitwiseOps(Number lvalNum, Number rvalNum) {
        long resLongVal = 0;
        // Without a sign the incoming value is dropped and the operand's value passes through
        // unchanged.
        if (sign == null) {
            return rvalNum;
        }
        long lvallong = lvalNum.longValue();
        long rvallong = rvalNum.longValue();
        if (sign.getSign().equals("&")) {
            resLongVal = lvallong & rvallong;
        } else {
            throw new IllegalArgumentException();
        }
        return new Long(resLongVal);
    }
}

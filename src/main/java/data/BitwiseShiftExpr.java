/*
 * Evaluates one link in a chain of << and >> terms: the value received from the previous link is
 * shifted by this link's operand value, and the result goes to the next link, whose value is
 * returned.
 */
package data;

/**
 * Holds data for a Bitwise left or right shift
 *
 */
public class BitwiseShiftExpr extends Expr implements LexUnit {
    static final long serialVersionUID = -5235739239381368101L;

    BitwiseOp sign = null;

    public BitwiseShiftExpr(NumExpr ne) {
        super(ne, null);
    }

    public void setSign(BitwiseOp sign) {
        this.sign = sign;
    }

    public LexUnit getValSgn() {
        return sign;
    }

    public Number calcNVal(Number x) {
        Number res = doBitwiseOps(x, getVal().calcNVal(x));
        if (next != null) {
            return next.calcNVal(res);
        } else {
            return res;
        }
    }

    private Number doBitwiseOps(Number lvalNum, Number rvalNum) {
        long resLongVal = 0;
        if (sign == null) {
            return rvalNum;
        }
        long lvallong = lvalNum.longValue();
        long rvallong = rvalNum.longValue();
        if (sign.getSign().equals("<<")) {
            // The count is narrowed to int, and a long shift uses only its low six bits, so a
            // count of 65 shifts by 1.
            resLongVal = lvallong << (int) rvallong;
        } else if (sign.getSign().equals(">>")) {
            // An arithmetic shift keeps the sign: -8 >> 1 gives -4.
            resLongVal = lvallong >> (int) rvallong;
        } else {
            throw new IllegalArgumentException();
        }
        return new Long(resLongVal);
    }
}

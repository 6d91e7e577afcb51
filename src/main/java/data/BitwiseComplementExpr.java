/*
 * Evaluates the wrapped expression on the given input and returns its value, or its bitwise
 * complement as a long when the complement flag is set.
 */
package data;

/**
 * Represents an optional bitwise complement op
 *
 */
public class BitwiseComplementExpr extends Expr implements LexUnit {

    static final long serialVersionUID = -7836354030872581493L;

    boolean complement;

    public BitwiseComplementExpr(Expr val, boolean complement) {
        super(val, null);
        this.complement = complement;
    }

    public Number calcNVal(Number reg) {
        Number x = null;
        if (getVal() == null) {
            throw new RuntimeException("No register at this address:");
        }
        x = getVal().calcNVal(reg);
        if (complement) {
            // Example: 5 becomes -6; a double is first truncated by longValue, so 5.7 also becomes
            // -6.
            long compl = ~x.longValue();
            return new Long(compl);
        } else {
            return x;
        }
    }
}

package data;

/**
 * Holds the operator sign of a bitwise term
 *
 */
public class BitwiseOp extends Expr implements LexUnit {

    static final long serialVersionUID = -3665212753676954874L;

    String sign;

    /**
     * The term classes compare this text against "&", "|", "^", "<<" or ">>".
     */
    public BitwiseOp(String s) {
        sign = s;
    }

    public String getSign() {
        return sign;
    }
}

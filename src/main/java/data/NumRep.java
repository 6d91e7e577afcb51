/*
 * Numeric literal node: stores its value as a double and, on evaluation, converts it to the Number
 * subclass named by its type string.
 */
package data;

public class NumRep extends PrimaryExpr implements LexUnit {
    static final long serialVersionUID = -6696326943029695493L;
    private String type;
    public NumRep(double d, String ntype) {
        super(d);
        type = ntype;
    }
    public Number calcNVal(Number numberVal) {
        double val = getValD();
        return getNumberForType( type, val);
    }
}

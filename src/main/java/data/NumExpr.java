/*
 * Additive expression node. It evaluates its term child, combines that with the value passed in
 * from the left using its binary sign, then forwards the result to the next node in the chain.
 * optSign is a unary sign on the term; sign is the + or - joining it to the left operand. Two
 * integral operands give a Long, and a floating operand on either side gives a Double.
 */
package data;

public class NumExpr extends Expr implements LexUnit{
    static final long serialVersionUID = -7723478469592592309L;
    /**
     * Unary sign on this term; "-" negates the term's value.
     */
    Sign optSign;
    /**
     * Binary operator joining this term to the left operand; null marks the first term of a chain.
     */
    Sign sign;
    public NumExpr(TermExpr termExpr, Sign optsign) {
        super(termExpr, null);
        optSign = optsign;
        sign = null;
    }
    public void setSign(Sign sign) {
        this.sign = sign;
    }
    public LexUnit getValSgn() {
        return sign;
    }
    /* (non-Javadoc)
      * @see data.Expr#calcNVal(java.lang.Number)
      */
    public Number calcNVal(Number numberval) {
        // The term is evaluated with the same incoming value, combined, then handed to next, so a
        // chain a - b + c folds left as ((a - b) + c).
        Number result;
        result = doAdditionOps( numberval, getVal().calcNVal(numberval) );
        if( next != null )

            result = next.calcNVal( result );
        return result;
    }
    private Number doAdditionOps( Number first, Number second )
    {
        Number result = first;
        long longval1 = 0, longval2 = 0;
        double doubleval1 = 0, doubleval2 = 0;
        // First term: the incoming value is ignored and the term is returned, negated if optSign
        // is "-"; e.g. optSign "-" and Integer 5 give Long -5.
        if( sign == null ) {
            if(optSign != null && optSign.getSign().equals("-"))
            {
                if( second instanceof Byte || second instanceof Short || second instanceof Long || second instanceof Integer  )
            	{
                    long longval = 0;
                    longval = -second.longValue();
                    result = new Long( longval );
               	}
                else if( second instanceof Float || second instanceof Double  )
            	{
                    double val = 0;
                    val = -second.doubleValue();
                    result = new Double( val );
               	}
            } else result = second;
            return result;
        }
        String typefirst = getType( first);
        String typesecond = getType( second);
        // Both integral gives long arithmetic, e.g. 7 - 10 gives Long -3; any sign other than + or
        // - throws IllegalArgumentException.
        if( typefirst.equals("longtype") && typesecond.equals("longtype"))
        {
            long result1 = 0;
        	longval1 = first.longValue();
	        longval2 = second.longValue();
	        if(optSign != null && optSign.getSign().equals("-")) longval2 = -longval2;
            if( sign.getSign().equals("+") )
            {
                result1 = longval1 + longval2;
            }
            else if( sign.getSign().equals("-") )
            {
                result1 = longval1 - longval2;
            } else throw new IllegalArgumentException();
            result = new Long( result1 );
        }
        else if( typefirst.equals("doubletype") || typesecond.equals("doubletype") )
        {
            double result1 = 0;
        	doubleval1 = first.doubleValue();
	        doubleval2 = second.doubleValue();
	        if(optSign != null && optSign.getSign().equals("-")) doubleval2 = -doubleval2;
            if( sign.getSign().equals("+") )
            {
                result1 = doubleval1 + doubleval2;
            }
            else if( sign.getSign().equals("-") )
            {
                result1 = doubleval1 - doubleval2;
            } else throw new IllegalArgumentException();
            result = new Double( result1 );
        }
        return result;
    }

}

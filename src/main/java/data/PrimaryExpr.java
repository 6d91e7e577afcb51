/*
 * Leaf expression holding one double, with a helper that converts a double into the Number
 * subclass matching a register type string.
 */
package data;

public class PrimaryExpr extends Expr implements LexUnit {
    static final long serialVersionUID = 4909984653759511308L;
    private double dval;
    public PrimaryExpr(double dval) {
        this.dval = dval;
    }
    public double getValD() {
        return dval;
    }
    /**
     * Integral casts truncate toward zero, e.g. 3.9 as "int16" gives Short 3; "uint16" and
     * "uint32" both give Long, and an unknown type string throws IllegalArgumentException.
     */
    public Number getNumberForType( String type, double val )
    {
        Number result = null;
        if( type.equals("disc/coil") )
        	result = new Byte(( (byte) val ));
      	else if( type.equals("uint16") )
        	result = new Long(( (long) val ));
      	else if( type.equals("uint32") ) {
        	result = new Long(( (long) val ));
      	}
      	else if( type.equals("int16") )
        	result = new Short(( (short) val ));
      	else if( type.equals("int32") )
        	result = new Integer(( (int) val ));
      	else if( type.equals("int64") )
        	result = new Long(( (long) val ));
      	else if( type.equals("float32") )
      		result = new Float(( (float) val ));
    	else if( type.equals("float64") )
    		result = new Double(val);
      	else throw new IllegalArgumentException();
        return result;
    }


}

/*
 * Models a simulated register: address, name, data type, current and frozen values, and an
 * optional parsed expression. Values are held as doubles. recalcVal evaluates the expression tree,
 * checks and masks the result to the register's type, then stores it as the current value with an
 * update time. setFrozenVal copies the current value to the frozen one, which expressions read, so
 * evaluation works from a snapshot; setVal, setFrozenVal and recalcVal synchronize on the
 * register.
 */
package data;

import error.SimulationException;

import java.io.Serializable;

import parser.ExprParse;

public class Register implements Serializable
{
   static final long serialVersionUID = -5309866287685872374L;
private int address = -1;
    private String name = "";
    /**
     * Internal type codes such as "int16"; setType maps display labels to these.
     */
    private String type = "int16";
    private boolean writeable;
    private double val;
    
    /**
     * Snapshot of val taken by setFrozenVal; expression references read this, not val.
     */
    private double frozenVal;
    /**
     * Root of the parsed expression; null means the register has no expression.
     */
    private LexUnit root;
    private String expr;
    /**
     * Milliseconds since the epoch of the last change, 0 before any.
     */
    private long updated;

	private String radix = "10";

    public Register(){
	    expr = "";
	    writeable = false;
	    val = 0.0;
	    frozenVal = 0.0;
	    root = null;
	    updated = 0;
    }
    
	/**
	 * @param radix the radix to set
	 */
	public void setRadix(String radix) {
		this.radix = radix;
	}
	/**
	 * @return the radix
	 */
	public String getRadix() {
		return radix;
	}   
    public String getType() {
        return type;
    }
    /**
     * Display labels are mapped to internal codes; any other string, including an internal code,
     * is stored as given.
     */
    public void setType(String string) {
      if(string.equals("Discrete/Coil")) type = "disc/coil";
      else if(string.equals("Uint 16-bit")) type = "uint16";
      else if(string.equals("Uint 32-bit")) type = "uint32";
      else if(string.equals("Integer 16-bit")) type =         "int16";
      else if(string.equals("Integer 32-bit")) type =         "int32";
      else if(string.equals("Floating-point 32-bit")) type =  "float32";
      else if(string.equals("Floating-point 64-bit")) type =  "float64";
      else type = string;
    }
    public Long getUpdated() {
        return new Long( updated );
    }
    public void setUpdated() {
        updated = System.currentTimeMillis();
    }
    public int getAddress() {
        return address;
    }
    public void setAddress(int i) {
        address = i;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
	public synchronized double getVal() {
	    return val;
	}
	public synchronized void setVal(double d) {
	    // Also stamps the update time.
	    val = d;
		setUpdated();
	}

    public double getFrozenVal()
	{
			return frozenVal;
	}

   public synchronized void setFrozenVal()
	{
	    frozenVal = val;
    }
    public LexUnit getRoot() {
        return root;
    }

   public void setRoot(LexUnit unit) {
       root = unit;
   }
   
   /**
    * Depends only on the parsed root, not on the expr text.
    */
   public boolean isExpr() 
   {
     if(root != null) return true;
     else return false;
   }

   public String getExpr() {
      return expr;
   }
   public void setExpr(String string) {
      expr = string;
   }
	public boolean isWriteable() {
		return writeable;
	}
	public void setWriteable(boolean b) {
		writeable = b;
	}
   	/**
   	 * Size in bytes for a type code; "disc/coil" reports 0 and unknown codes throw
   	 * IllegalArgumentException.
   	 */
   	public int getValueSize( String type)
  	{
	    if( type.equals( "disc/coil") ) return 0;
	    else if( type.equals( "uint16") ) return 2;
	    else if( type.equals( "uint32") ) return 4;
	    else if( type.equals( "int16") ) return 2;
	    else if( type.equals( "int32") ) return 4;
	    else if( type.equals( "float32") ) return 4;
	    else if( type.equals( "float64") ) return 8;
	    else throw new IllegalArgumentException( "Unknown type: " + type );
  	}
	
	public synchronized void recalcVal() throws SimulationException
	{
	    // Publishes this register so NumVar's -4 references resolve to it during evaluation.
	    ExprParse.setThisReg(this);
	    try {
		Number result = root.calcNVal(null);
		// A null result leaves val and the update time unchanged.
		if(result == null) return;
		double resultd = result.doubleValue();
		// Infinity and NaN cannot be masked into an integer, so they are rejected for integer and
		// coil types; float types store them.
		if ( ( Double.isInfinite(resultd) || Double.isNaN(resultd))
			&& ( type.equals("int16") || type.equals("int32")
				|| type.equals("uint16") || type.equals("uint32") 
				|| type.equals("disc/coil") ))
		{
		   String msg = "";
		   if( Double.isInfinite(resultd)) 
		   {
		   	msg = "Floating-point result 'Infinity' is\nincompatible with register of integer type";
		   }
		   else
		   {
		   	msg = "Floating-point result 'NaN' is\nincompatible with register of integer type";
		   }
		   throw new SimulationException(msg);
		}
		// Masking keeps the low bits: coil keeps bit 0, uint16 turns -1 into 65535, uint32 turns
		// -1 into 4294967295; int16 and int32 wrap through shortValue and intValue, e.g. Long
		// 70000 as int16 gives 4464.
		if( type.equals("disc/coil") ) val = result.longValue() & 0x1;
		else if( type.equals("uint16") ) val = result.longValue() & 0xffff;
		else if( type.equals("uint32") ) val = result.longValue() & 0xffffffffL;
		else if( type.equals("int16") ) val = result.shortValue();
		else if( type.equals("int32") ) val = result.intValue();
		else if( type.equals("float32") ) val = result.floatValue();
		else if( type.equals("float64") ) val = resultd;
		else throw new IllegalArgumentException();
		setUpdated();
	    } catch (RuntimeException e) {
		throw new SimulationException(e.getMessage(), e);
	    }
	}

    public void printMe(){
    }
    
    public void printMeEnv(){
    }
}

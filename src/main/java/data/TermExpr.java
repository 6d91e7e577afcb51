/*
 * Evaluates one multiplicative term: its value expression is computed from the running result,
 * combined with that result by the multiplier's *, / or % when one is set, and the outcome fed to
 * the next chained expression, if any.
 */
package data;

public class TermExpr extends Expr implements LexUnit {
	static final long serialVersionUID = 7521169839835160560L;
	Multiplier m = null;
	
	public TermExpr(Expr v1){
		super(v1,null);
	}
	public void setMultiplier(Multiplier mo){this.m = mo;}
	public LexUnit getValSgn(){return m;}
	
	public Number calcNVal(Number curVal){
		Number valN = null;  
		if(this.getVal() == null){
			throw new RuntimeException("No register at this address:");
		}
		else
			valN = this.getVal().calcNVal(curVal);
		// Without a multiplier the term's own value replaces curVal.
		valN = doMultiplyOps(curVal, valN);
		if(next != null){
			return next.calcNVal(valN);
		}
		else 
			return valN;
	}
	
	private Number doMultiplyOps(Number mainRes, Number scndRes){
		String type1 = null, type2 = null;

		if(m == null)
			return scndRes;

		type1 = getType(mainRes);
		type2 = getType(scndRes);
		// Both long: / truncates (7 / 2 = 3) and zero divisor throws ArithmeticException.
		if(type1.equals("longtype") && type2.equals("longtype")){
			long partRes1 = 0L, l1 = mainRes.longValue(), l2 = scndRes.longValue(); 
			if(m.getSign().equals("*"))
				partRes1 = l1*l2;
			else if(m.getSign().equals("/"))
				partRes1 = l1 / l2;
			else if(m.getSign().equals("%"))
				partRes1 = l1 % l2;  
			else 
				throw new IllegalArgumentException();
			mainRes = partRes1;	
		}
		else if(type1.equals("doubletype") || type2.equals("doubletype")){
			double d1 = mainRes.doubleValue();
			double d2 = scndRes.doubleValue();
			double partRes1 = 0.D;
			if(m.getSign().equals("*"))
				partRes1 = d1*d2;
			else if(m.getSign().equals("/"))
				partRes1 = d1/d2;
			else if(m.getSign().equals("%"))
				partRes1 = d1%d2;
			else 
				throw new IllegalArgumentException();
			mainRes = partRes1;	
		}
		return mainRes;
	}
}

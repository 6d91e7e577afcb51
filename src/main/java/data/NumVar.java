/*
 * Variable reference node in an expression. The stored double either encodes a special reference
 * or is a register address. Evaluation returns the frozen value of that source, converted to the
 * register's Number type. The constructors choose between an environment register name, a slave
 * id, or neither, and the dollar flag is only stored and reported.
 */
package data;

import error.EntryFieldException;

import parser.ExprParse;

public class NumVar extends PrimaryExpr implements LexUnit {
    static final long serialVersionUID = -3615609015112904897L;
    boolean dollar;
    /**
     * -1 means no slave, so address lookups ignore slaves.
     */
    short slaveid;
    /**
     * Used only in the -3 case, as the name looked up in EnvData.
     */
    String envname;
    public NumVar(double d, boolean doll, String envname ) {
        this( d, doll);
        this.envname = envname;
    }

    public NumVar(double d, boolean doll, short slaveid ) {
        this( d, doll);
        this.slaveid = slaveid;
    }

    public NumVar(double d, boolean doll) {
        super(d);
        this.dollar = doll;
        slaveid = -1;
        envname = "";
    }
    public boolean getDollar() {
        return dollar;
    }
    // Negative values mark special references: -1 cycle time, -2 current time,
    // -4 the register being evaluated, -3 environment register by name;
    // any other value is a register address.
    public Number calcNVal(Number numberVal) {
        Number result = null;
        Register reg = null;
        if( getValD() == -1.0) {
            double cycleTimeVal = Data.getActualCycleTime();
            result = new Double( cycleTimeVal );
        } else if( getValD() == -2.0) {
            double nowTimeVal = Data.getFrozenTimeNow();
            // Frozen time is divided by 1000, e.g. 2500 gives 2.5.
            result = new Double( nowTimeVal / 1000.0 );
        } else if( getValD() == -4.0) {
            // Needs ExprParse's current register, which Register.recalcVal sets before evaluating.
            Register tmp =  ExprParse.getThisReg();
            if( tmp == null) throw new RuntimeException( "This reference without a register" );
            result = getNumberForType( tmp.getType(), tmp.getFrozenVal());
        } else if( getValD() == -3.0) {
            try {
                Register tmp =  EnvData.getRegByName( envname );
                result = getNumberForType( tmp.getType(), tmp.getFrozenVal());
            } catch (EntryFieldException e1) {
                // Checked lookup failures are rethrown unchecked; recalcVal turns them into
                // SimulationException.
                throw new RuntimeException( e1.getMessage());
            }
        } else  try {
            // The double address is truncated to int before the lookup.
            if( slaveid != -1 )
                reg = Data.getRegByAddrAndSlave( (int) getValD(), slaveid );
            else reg = Data.getRegByAddr( (int) getValD());
            result = getNumberForType( reg.getType(), reg.getFrozenVal());
        } catch ( EntryFieldException e) {
            throw new RuntimeException( e.getMessage());
        }
        return result;
    }
}

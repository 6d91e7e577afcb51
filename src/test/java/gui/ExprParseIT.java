/*
 * Checks the statement language end to end. Each statement goes through ValidApp.validRegExpr
 * against slave 1, and the resulting root is evaluated by Register.recalcVal on a scratch
 * register. The class setup stores registers on slaves 1 and 2 and one named environment register,
 * which the tests read by address or by name. Accepted statements are checked for their value and
 * refused ones for the text of their ValidException. Statements with unknown references must raise
 * a WarnException that still leaves a usable root in ExprParse.
 */
package gui;

import static gui.Sim.edt;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import data.Data;
import data.EnvData;
import data.Register;

import error.ValidException;
import error.WarnException;

import org.junit.BeforeClass;
import org.junit.Test;

import parser.ExprParse;

/**
 * The statement language, through ValidApp.validRegExpr and Register.recalcVal as the program
 * calls them, in ModMultiSim.
 */
public class ExprParseIT {

    /**
     * Builds a register with its address, type and value set, then calls setFrozenVal, for both
     * the fixtures and eval.
     */
    private static Register reg(int addr, String type, double val) {
        Register r = new Register();
        r.setAddress(addr);
        r.setType(type);
        r.setVal(val);
        r.setFrozenVal();
        return r;
    }

    @BeforeClass
    public static void start() throws Exception {
        Sim.start("ModMultiSim");
        edt(() -> {
            // Registers are stored under the slave added just before them, so slave 2 gets address
            // 3 (value 40) and slave 1 gets addresses 0 to 2; "$2$3" later reads 40 only because
            // of this order.
            CommonResources.getSlaveSettingsData().addSlave((short) 2, false);
            Data.storeBlockRegs(new Register[] { reg(3, "int16", 40) });
            CommonResources.getSlaveSettingsData().addSlave((short) 1, false);
            Data.storeBlockRegs(new Register[] { reg(0, "int16", 5), reg(1, "float32", 2.5),
                reg(2, "disc/coil", 1) });
            // The environment register has address -1 and is found by its name "level".
            Register level = reg(-1, "int16", 7);
            level.setName("level");
            EnvData.addReg(level, false);
        });
    }

    /** The value a register of this type gets from the statement, starting from 99. */
    private static double eval(String statement, String type) throws Exception {
        // The scratch register starts at 99, so a statement that yields no value leaves 99 to be
        // read back.
        Register r = reg(10, type, 99);
        try {
            r.setRoot(ValidApp.validRegExpr(statement, (short) 1));
        } catch (WarnException e) {
            // A warning still leaves the parsed root in ExprParse, so it is taken from there and
            // evaluated anyway.
            r.setRoot(ExprParse.getRootNode());
        }
        // The result is stored in the register's own type, so an int16 register drops fractions
        // and wraps where float64 does not.
        r.recalcVal();
        return r.getVal();
    }

    private static double eval(String statement) throws Exception {
        // float64 is the default so that results keep their fractions.
        return eval(statement, "float64");
    }

    @Test
    public void readsEachNumberForm() throws Exception {
        // Hex, octal, binary, decimal and exponent forms must all read as exactly 42.
        for (String s : new String[] { "42", "0x2A", "0o52", "0b101010", "42.0", "4.2e1" }) {
            assertEquals(s, 42, eval(s), 0);
        }
        assertEquals(0.5, eval(".5"), 0);
        assertEquals(2.7E-5, eval("2.7E-5"), 0);
        assertEquals(70000, eval("7e4"), 0);
    }

    @Test
    public void appliesOperatorsByPrecedence() throws Exception {
        assertEquals(14, eval("2 + 3 * 4"), 0);
        assertEquals(20, eval("(2 + 3) * 4"), 0);
        // Subtraction groups to the left: (10 - 4) - 3 = 3, not 10 - 1 = 9.
        assertEquals(3, eval("10 - 4 - 3"), 0);
        assertEquals(3, eval("7 % 4"), 0);
        // Shift binds tighter than |: (1 << 4) | 1 = 17.
        assertEquals(17, eval("1 << 4 | 1"), 0);
        // & binds tighter than ^: (6 & 3) ^ 1 = 2 ^ 1 = 3, where 6 & (3 ^ 1) would give 2.
        assertEquals(3, eval("6 & 3 ^ 1"), 0);
        // + binds tighter than <<: (1 + 2) << 1 = 6.
        assertEquals(6, eval("1 + 2 << 1"), 0);
        assertEquals(15, eval("0xF0 >> 4"), 0);
        // ~ is a bitwise not on the integer: ~5 = -6.
        assertEquals(-6, eval("~5"), 0);
        assertEquals(6, eval("-2 * -3"), 0);
        // $2 is slave 1's coil at address 2, which holds 1, so the negation gives -1.
        assertEquals(-1, eval("-$2", "int16"), 0);
    }

    @Test
    public void keepsIntegerAndRealArithmeticApart() throws Exception {
        // Two integer operands divide as integers: 7 / 2 = 3.
        assertEquals(3, eval("7 / 2"), 0);
        assertEquals(3.5, eval("7 / 2.0"), 0);
        // The real result 3.5 loses its fraction when it is stored in an int16 register.
        assertEquals(3, eval("7.0 / 2", "int16"), 0);
        // 40000 does not fit in int16 and wraps: 40000 - 65536 = -25536.
        assertEquals(-25536, eval("40000", "int16"), 0);
    }

    @Test
    public void choosesByIfElse() throws Exception {
        assertEquals(10, eval("if (1 < 2) 10 else 20"), 0);
        assertEquals(30, eval("if (1 > 2) 10 else if (2 == 2) 30 else 40"), 0);
        // With the test false and no else, the register keeps its starting 99.
        assertEquals(99, eval("if (1 > 2) 10"), 0);
        assertEquals(5, eval("if (!(1 > 2) && (3 >= 3 || 0 != 0)) { 5 } else 6"), 0);
        // An if with an else can stand as an operand: 8 + 1 = 9.
        assertEquals(9, eval("(if (1 == 1) 8 else 9) + 1"), 0);
        assertEquals(4, eval("if ((1 + 2) * 2 <= 6) 4 else 0"), 0);
    }

    @Test
    public void readsRegistersAndTimes() throws Exception {
        // $0 and $1 read slave 1's registers: 5 + 2.5.
        assertEquals(7.5, eval("$0 + $1"), 0);
        // $2$3 names slave 2, address 3.
        assertEquals(40, eval("$2$3"), 0);
        // $this reads the register being computed, here the scratch register's 99.
        assertEquals(100, eval("$this + 1"), 0);
        assertEquals(14, eval("level * 2"), 0);
        // With frozen time on, $time is compared with the wall clock in seconds, within 5.
        Data.storeFrozenTimeNow(true);
        double now = eval("$time");
        assertEquals(System.currentTimeMillis() / 1000.0, now, 5);
        Data.storeFrozenTimeNow(false);
        // $cycle reads back the stored actual cycle time.
        Data.storeActualCycleTime(0.25);
        assertEquals(0.25, eval("$cycle"), 0);
        // Block and line comments, the newline and the tab are all skipped as white space.
        assertEquals(3, eval("/* start */ 1 +\n\t2 // end"), 0);
    }

    /**
     * Passes only if validation throws a ValidException whose message contains the given text; if
     * validation succeeds, the test fails.
     */
    private static void assertRefused(String statement, short slave, String message) throws Exception {
        try {
            ValidApp.validRegExpr(statement, slave);
            fail(statement);
        } catch (ValidException e) {
            assertTrue(statement + ": " + e.getMessage(), e.getMessage().contains(message));
        }
    }

    @Test
    public void refusesInvalidStatementsSayingWhatAndWhere() throws Exception {
        short s = 1;
        // Positions count from 1, so '#' is at position 3.
        assertRefused("2 # 3", s, "Unknown character '#' at position 3");
        assertRefused("(1 + 2", s, "Missing ')'");
        assertRefused("1 + 2)", s, "Unbalanced ')' at position 6");
        assertRefused("1 +", s, "Missing operand");
        assertRefused("1 * / 2", s, "Missing operand");
        assertRefused("1 2", s, "input left over");
        assertRefused("  // nothing", s, "Empty statement");
        assertRefused("1 + (2 < 3)", s, "A number is needed here, found a comparison");
        assertRefused("1 < 2", s, "A comparison is not a value");
        assertRefused("if (3) 1", s, "A comparison is needed");
        assertRefused("if (1 < 2 < 3) 1", s, "cannot be chained");
        // 2147483648 is one past the int range.
        assertRefused("$2147483648", s, "outside 0..2147483647");
        assertRefused("$256$1", s, "outside 1..255");
        // Slave 0 has no registers of its own for $1 to name.
        assertRefused("$1 + 1", (short) 0, "no slave of its own");
        assertRefused("$foo", s, "Unknown reference");
        // Used as an operand, an if must have an else.
        assertRefused("(if (1 < 2) 3) + 1", s, "needs an 'else'");
        assertRefused("/* open", s, "Comment not closed");
    }

    @Test
    public void warnsOfMissingReferencesButKeepsTheRoot() throws Exception {
        // A missing register 9, a missing slave 5 and an unknown name each give a WarnException
        // rather than a refusal, and each still leaves a root.
        for (String s : new String[] { "$9 + 1", "$5$0", "nosuch + 1" }) {
            try {
                ValidApp.validRegExpr(s, (short) 1);
                fail(s);
            } catch (WarnException e) {
                assertNotNull(ExprParse.getRootNode());
            }
        }
        // The missing $9 sits in the branch that is not taken, so the statement still yields 4.
        assertEquals(4, eval("if (0 == 1) $9 else 4"), 0);
    }
}

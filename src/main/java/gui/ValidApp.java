package gui;

import data.LexUnit;
import data.Register;
import data.Settings;

import error.FieldChecks;
import error.HandledException;
import error.ParseException;
import error.ValidException;
import error.WarnException;

import java.util.ResourceBundle;

import parser.ExprParse;

import uk.co.norrotec.util.ValueException;

import util.ValidItem;

/**
 * The ValidApp class is intended to bring together the checking passing and parsing of all strings entered into
 * the application which relate to the following items:
 * - slave_id, modreg_base, modreg_no, base, regq -> passed to respective validation methods, checked and parse
 * for invalid and null strings.
 * slave expressions, env expressions, register val, register val.as.type in register table, register val for type,
 * port number, and regtype.
 * Methods in this class are used by both GUI and ModSim classes. Note: this class does not contain methods to validate
 * imported and exported parameters.
 */
public class ValidApp
{
    /**
     * Range limits for the valid* methods, echoed in their error messages as "min - max".
     */
    public static final int MODREG_BASE_MIN = 0;
    public static final int MODREG_BASE_MAX = Integer.MAX_VALUE;
    public static final int MODREG_NO_MIN = 0;
    /**
     * 0x10000 is 65536, one more than the largest 16-bit value 65535.
     */
    public static final int MODREG_NO_MAX = 0x10000;
    public static final int REG_QTY_MIN = 1;
    public static final int REG_QTY_MAX = 0x10000;
    public static final int REG_ADDR_MIN = 0;
    public static final int REG_ADDR_MAX = Integer.MAX_VALUE;
    public static final int SLAVE_ID_MIN = 1;
    /**
     * 0xff is 255; 0 is outside the range, and 0 is the id validRegExpr treats as the environment.
     */
    public static final int SLAVE_ID_MAX = 0xff;
    public static final int SOCK_PORT_MIN = 1;
    /**
     * 0xffff is 65535, the largest TCP/UDP port number.
     */
    public static final int SOCK_PORT_MAX = 0xffff;
    public static final double RUNINTERV_MIN = 0.001;
    public static final double RUNINTERV_MAX = 60;

    /**
     * Both fields are filled when the class loads, so CommonResources must be able to supply its
     * bundles before ValidApp is first touched.
     */
    private static ResourceBundle exRes = CommonResources.getExRes();
    /**
     * Indexed by the field argument of getSizeEntry and getBaseEntry, so the entry order must
     * match the field numbers callers pass. Index 0 is the slave id, and an index outside 0 to 9
     * throws ArrayIndexOutOfBoundsException.
     */
    private static String[] titles =
    {
        CommonResources.getGuiRes().getString("slaveid_t"),
        CommonResources.getGuiRes().getString("holdb_t"),
        CommonResources.getGuiRes().getString("holdn_t"),
        CommonResources.getGuiRes().getString("inputb_t"),
        CommonResources.getGuiRes().getString("inputn_t"),
        CommonResources.getGuiRes().getString("discb_t"),
        CommonResources.getGuiRes().getString("discn_t"),
        CommonResources.getGuiRes().getString("coilb_t"),
        CommonResources.getGuiRes().getString("coiln_t"),
        CommonResources.getGuiRes().getString("cdswap_t")
    };
    
    /**
     * Checks all existing Modbus Slaves and compares their slave id's against the supplied id.
     *
     * @param id ID of a possible slave.
     * @return true if the supplied id overwrites an existing slave.
     */
    public static boolean isDupId(short id)
    {
        if (CommonResources.getSlaveSettingsData().isSlaveId(id))
            return(true);
        else
            return(false);
    }

    /**
     * Checks to ensure that the supplied string can be parsed to valid integer, then checks that parsed
     * integer lies within a specified range and returns this
     *
     * @param str String to parse
     * @return Parsed integer
     * @exception ValidException thrown if parsed integer is not within range
     */
    public static int validModRegNo(String str)throws ValidException
    {
        int i = -1;

        try
        {
            try
            {
                i = ValidItem.parseStrAsInt(str);
            }
            catch (ValidException ve)
            {
                // A parse failure is replaced by the range text, so the user sees the allowed
                // range whether the input was not a number or was out of range. The other int
                // validators below follow the same pattern.
                throw new ValidException(CommonResources.getExRes().getString("num_range")
                        + MODREG_NO_MIN + " - " + MODREG_NO_MAX);
            }

            ValidItem.validRange(i, MODREG_NO_MIN, MODREG_NO_MAX);
        }
        catch (ValidException ve)
        {
            throw ve;
        }

        return(i);
    }

    /**
     * Checks to ensure that the supplied string can be parsed to valid integer, then checks that parsed
     * integer lies within a specified range and returns this
     *
     * @param str String to parse.
     * @return Parsed integer.
     * @exception ValidException thrown if parsed integer is not within range.
     */
    public static int validModRegBase(String str) throws ValidException
    {
        int i = -1;

        try
        {
            try
            {
                i = ValidItem.parseStrAsInt(str);
            }
            catch (ValidException ve)
            {
                throw new ValidException(CommonResources.getExRes().getString("num_range") + MODREG_BASE_MIN
                        + " - " + MODREG_BASE_MAX);
            }

            ValidItem.validRange(i, MODREG_BASE_MIN, MODREG_BASE_MAX);
        }
        catch (ValidException ve)
        {
            throw ve;
        }

        return(i);
    }

    /**
     * Checks to ensure that the supplied string can be parsed into a valid integer,
     * then checks that parsed integer lies within a specified range and returns this.
     *
     * @param str String to parse.
     * @return Parsed integer.
     * @exception ValidException thrown if parsed integer is not within range.
     */
    public static int validSockPort(String str) throws ValidException
    {
        int i = -1;

        try
        {
            try
            {
                i = ValidItem.parseStrAsInt(str);
            }
            catch (ValidException ve)
            {
                throw new ValidException(CommonResources.getExRes().getString("num_range") + SOCK_PORT_MIN + " - "
                        + SOCK_PORT_MAX);
            }

            // Port 0 is rejected because SOCK_PORT_MIN is 1.
            ValidItem.validRange(i, SOCK_PORT_MIN, SOCK_PORT_MAX);
        }
        catch (ValidException ve)
        {
            throw ve;
        }

        return(i);
    }

    /**
     * Checks to ensure that the supplied string can be parsed to valid integer, then checks that parsed
     * integer lies within a specified range and returns this.
     *
     * @param str String to parse
     * @return Parsed integer
     * @exception ValidException thrown if parsed integer is not within range
     */
    public static int validRegQty(String str) throws ValidException
    {
        int i = -1;

        try
        {
            try
            {
                i = ValidItem.parseStrAsInt(str);
            }
            catch (ValidException ve)
            {
                throw new ValidException(CommonResources.getExRes().getString("num_range") + REG_QTY_MIN
                        + " - " + REG_QTY_MAX);
            }

            // REG_QTY_MIN is 1, so a quantity of zero is rejected.
            ValidItem.validRange(i, REG_QTY_MIN, REG_QTY_MAX);
        }
        catch (ValidException ve)
        {
            throw ve;
        }

        return(i);
    }

    /**
     * Checks supplied strings to ensure they can be parsed to valid double type integers, then checks that the
     * parsed integer lies within a range dependent on the supplied type and returns this.
     *
     * @param str String to parse.
     * @param reg Register containing the type to validate.
     * @param radix Radix of the register type.
     * @return Parsed string.
     * @exception ValidException thrown if supplied string is not valid.
     */
    public static double validRegVal(String str, Register reg, String radix) throws ValidException
    {
        try
        {
            // The register's type decides the allowed values. Only a HandledException is
            // rewrapped, and only its message is kept.
            return(FieldChecks.parseForType(reg, str, radix));
        }
        catch (HandledException ex)
        {
            throw new ValidException(ex.getMessage());
        }
    }

    /**
     * Checks to ensure supplied string is of type integer and lies within specified range, then returns this.
     *
     * @param str String to be parsed.
     * @return The parsed register address.
     * @exception ValidException format exception if string cannot be parsed, or range check fails
     */
    public static int validRegAddr(String str) throws ValidException
    {
        int i = -1;

        try
        {
            try
            {
                i = ValidItem.parseStrAsInt(str);
            }
            catch (ValidException ve)
            {
                throw new ValidException(CommonResources.getExRes().getString("num_range") + REG_ADDR_MIN + " - "
                        + REG_ADDR_MAX);
            }

            ValidItem.validRange(i, REG_ADDR_MIN, REG_ADDR_MAX);
        }
        catch (ValidException ex)
        {
            // Unlike the other validators, both parse and range failures get an "Address: "
            // prefix. getRegAddr shows this message with no further context.
            throw new ValidException("Address: " + ex.getMessage());
        }

        return(i);
    }

    /**
     * Checks if a String is already an expression stored in EnvExpression and SlaveExpression objects, if not
     * stores the Expression in either or these. Returns parsed LexUnit.
     *
     * @param str String to be parsed and stored
     * @param slave slave id
     * @return LexUnit Root node
     * @exception ValidException thrown if there is a parse problem
     */
    public static LexUnit validRegExpr(String str, short slave) throws ValidException, WarnException
    {
        // Callers must not pass an empty string, and getRegExpr skips the call for one. The assert
        // only runs when assertions are enabled.
        assert !str.equals("");

        LexUnit retRoot = null;

        // Slave id 0 selects the environment expression store; any other id uses the slave store.
        // The same rule picks the parse mode and the store written below.
        if (slave == 0)
        {
            retRoot = CommonResources.getEnvExprRoot(str);
        }
        else
        {
            retRoot = CommonResources.getSlaveExprRoot(str);
        }

        //string already stored
        if (retRoot != null)
        {
            return(retRoot);
        }

        boolean isEnvExpr = false;

        try
        {
            try
            {
                if (slave == 0)
                {
                    isEnvExpr = true;
                }

                retRoot = ExprParse.isValidExpr(str, isEnvExpr, slave);
            }
            catch (ParseException e)
            {
                // The cause is kept. Nothing is cached, so the same invalid string is parsed again
                // on the next call.
                throw new ValidException(e.getMessage(), e);
            }
            catch (WarnException e)
            {
                // A warning still means the expression parsed. Its root is taken from ExprParse
                // and cached before the warning is rethrown, which relies on ExprParse holding the
                // root of the parse that just warned.
                retRoot = ExprParse.getRootNode();
                storeExpr(isEnvExpr, str, retRoot);
                throw e;
            }

            storeExpr(isEnvExpr, str, retRoot);
        }
        catch (ValidException vex)
        {
            throw vex;
        }

        return(retRoot);
    }

    /**
     * Stores a newly entered expression in the appropriate SlaveExpression or EnvExpression structure.
     * and updates the root nodes.
     *
     * @param isEnvExpr true if Environment Expression false if slave expression
     * @param exprStr String to be stored
     * @param exprRoot LexUnit root node belonging to exprStr
     */
    private static void storeExpr(boolean isEnvExpr, String exprStr, LexUnit exprRoot)
    {
        if (isEnvExpr)
        {
            CommonResources.setEnvExprRoot(exprStr, exprRoot);
        }
        else
        {
            CommonResources.setSlaveExprRoot(exprStr, exprRoot);
        }
    }

    /**
     * Checks to ensure that supplied string can be parsed to a double type integer, checks this number
     * lies within a specified range and returns it.
     *
     * @param str String to parse.
     * @return Parsed double.
     * @exception ValidException thrown if parsed integer is not within range.
     */
    public static double validRunInterval(String str) throws ValidException
    {
        double val = -1;

        try
        {
            try
            {
                val = ValidItem.parseStrAsDouble(str);
            }
            catch (ValidException ve)
            {
                throw new ValidException(CommonResources.getExRes().getString("num_range") + RUNINTERV_MIN
                        + " - " + RUNINTERV_MAX);
            }

            // For example "0.5" lies between 0.001 and 60, while "0" is below RUNINTERV_MIN.
            ValidItem.validRange(val, RUNINTERV_MIN, RUNINTERV_MAX);
        }
        catch (ValidException ve)
        {
            throw ve;
        }

        return(val);
    }

    /**
     * Checks to see if the supplied string can be parsed into a valid integer and if the integer lies within the range 1-5000.
     *
     * @param str String to parse.
     * @return integer megabytes of data log window.
     * @exception ValidException format exception if string is not desired Integer value.
     */
    public static int validLogSize(String str) throws ValidException
    {
        // Every failure, whether parse or range, is reported with this one message, and the
        // original message is discarded.
        String errtext = CommonResources.getExRes().getString("num_range") + "1-5000 MB (megabytes)";

        try
        {
            int i = -1;
            i = ValidItem.parseStrAsInt(str);

            // Accepts 1 to 5000 inclusive; 0 and negative numbers are rejected.
            if (i <= 0 || i > 5000)
            {
                // The empty message is only a signal; the catch below replaces it with errtext.
                throw new ValidException("");
            }

            return(i);
        }
        catch (ValidException ve)
        {
            throw new ValidException(errtext);
        }
    }

    /**
     * Checks whether supplied string can be parsed to int lies within range 0-3.
     *
     * @param str String to parse.
     * @return Parsed integer.
     * @exception ValidException format exception if string is not desired integer value.
     */
    public static int validLogInterp(String str) throws ValidException
    {
        String errtext = CommonResources.getExRes().getString("num_range") + "0-3 : None, Std, Ext (W), Ext (W/R) ";
        int i = -1;
        // Unlike validLogSize, a parse failure here escapes with parseStrAsInt's own message, not
        // errtext.
        i = ValidItem.parseStrAsInt(str);

        // 0 to 3 inclusive, one value for each of the four modes named in errtext.
        if (i >= 0 && i <= 3)
        {
            return(i);
        }
        else
        {
            throw new ValidException(errtext);
        }
    }

    /**
     * Ensures that the supplied simulation name is not more than 30 characters.
     *
     * @param str Simulation name.
     * @return The supplied name if it is valid.
     * @exception ValidException thrown if name is more than 30 characters.
     */
    public static String validSimName(String str) throws ValidException
    {
        // An empty name is accepted as is. str must not be null. The limit is inclusive: 30
        // characters pass, 31 fail.
        if (str.equals(""))
        {
            return(str);
        }

        try
        {
            if (str.length() > 30)
            {
                throw new ValidException(CommonResources.getExRes().getString("str_len"));
            }

            return(str);
        }
        catch (ValidException ve)
        {
            throw ve;
        }
    }

    /**
     * Ensures that the supplied slave name is not more than 30 characters.
     *
     * @param str Slave name.
     * @return The supplied name if it is valid.
     * @exception ValidException thrown if name is more than 30 characters.
     */
    public static String validSlaveName(String str) throws ValidException
    {
        // Same rules as validSimName: empty passes, and more than 30 characters fails.
        if (str.equals(""))
        {
            return(str);
        }

        try
        {
            if (str.length() > 30)
            {
                throw new ValidException(CommonResources.getExRes().getString("str_len"));
            }

            return(str);
        }
        catch (ValidException ve)
        {
            throw ve;
        }
    }

    /**
     * Checks to see if the supplied string can be parsed into a valid short int and if the short lies within the range 1-255.
     *
     * @param str String to parse.
     * @return Parsed short value holding slave id.
     * @exception ValidException format exception if string is not desired short value.
     */
    public static short validSlaveId(String str) throws ValidException
    {
        short i = -1;

        try
        {
            try
            {
                // Parsed as a short first, so text beyond the short range fails here and gets the
                // range message. validRange then narrows it to 1 to 255.
                i = ValidItem.parseStrAsShort(str);
            }
            catch (ValidException ve)
            {
                throw new ValidException(CommonResources.getExRes().getString("num_range") + SLAVE_ID_MIN + " - "
                        + SLAVE_ID_MAX);
            }

            ValidItem.validRange(i, SLAVE_ID_MIN, SLAVE_ID_MAX);
        }
        catch (ValidException ve)
        {
            throw ve;
        }

        return(i);
    }

    /**
     * Checks the supplied register type is supported by this register.
     *
     * @param str String to parse.
     * @param reg Current register.
     * @return Register type supported by the register
     * @exception ValidException Exception thrown to cope with type not supported by this register.
     */
    public static String validRegType(String str, Register reg) throws ValidException
    {
        try
        {
            // Only the check's outcome matters; the method returns the caller's str unchanged.
            FieldChecks.checkValueForType(reg, str);
        }
        catch (HandledException ex)
        {
            throw new ValidException(ex.getMessage());
        }

        return(str);
    }

    /**
     * Check the consistency of the register types.
     *
     * @param type String containing the register data type.
     * @param reg Register containing the register sequence to check.
     * @exception ValidException thrown if the register size does not fit the model.
     */
    public static void checkConsistencyType(String type, Register reg) throws ValidException
    {
        try
        {
            // Uses the size of type, not the register's current type, so a new type can be checked
            // against the model at the register's address.
            CommonResources.getSlaveSettingsData().getAModbusModel().checkRegisterSize(
                reg.getAddress(), reg.getValueSize(type));
        }
        catch (ValueException e)
        {
            throw new ValidException(e.getMessage());
        }
    }

    /**
     * Ensures that the supplied string is of only Alpha characters.
     *
     * @param name Name of register.
     * @return valid String if string contains only Alpha characters.
     * @exception ValidException thrown if string contains non Alpha characters.
     */
    public static String validEnvRegName(String name) throws ValidException
    {
        if (name.equals(""))
            throw new ValidException(CommonResources.getExRes().getString("str_name"));

        try
        {
            ValidItem.parseStrAsAlpha(name);

            return(name);
        }
        catch (ValidException ve)
        {
            throw ve;
        }
    }

    /**
     * Parses the supplied <code>str</code> for valid type, if <code>str</code> is not valid, the previous
     * value is reallocated to the register type.
     *
     * @param str String to parse.
     * @param status Current statusBar.
     * @param selReg Current register.
     * @return true if supplied string is valid.
     */
    public static boolean getRegType(String str, StatusBar status, Register selReg)
    {
        // Taken before any change, so a failed validation can roll back both the type and the
        // value.
        String oldtype = selReg.getType();
        double oldval = selReg.getVal();

        String emsg = "";

        try
        {
            validRegType(str, selReg);

            // Going from float64 to float32 rounds the value through float before the new type is
            // set. For example, 0.1 becomes 0.10000000149011612.
            if (str.equals("float32") && selReg.getType().equals("float64"))
            {
                selReg.setVal((float)selReg.getVal());
            }

            selReg.setType(str);

            // Address -1 is the property case, which is reported by name below and skips the model
            // size check.
            if (selReg.getAddress() != -1)
            {
                // The new type is already set when this runs, so a failure here relies on the
                // catch restoring oldtype.
                checkConsistencyType(str, selReg);
            }

            return(true);
        }
        catch (ValidException ve)
        {
            // Properties are identified by name and table registers by address. The "restoretype"
            // text is appended either way.
            if (selReg.getAddress() == -1)
                emsg = exRes.getString("property[") + selReg.getName() + "] " + ve.getMessage()
                       + CommonResources.getExRes().getString("restoretype");
            else
            {
                emsg = exRes.getString("register[") + selReg.getAddress() + "] " + ve.getMessage()
                       + CommonResources.getExRes().getString("restoretype");
            }

            status.setEMessage(emsg);

            selReg.setType(oldtype);

            // With oldtype back in place, this tests the same condition as the rounding step. A
            // value rounded to float is returned to its full float64 value.
            if (str.equals("float32") && selReg.getType().equals("float64"))
            {
                selReg.setVal(oldval);
            }

            return(false);
        }
    }

    /**
     * Validates the supplied port and stores it in the common settings if it differs from the existing port.
     *
     * @param str String containing integer port number.
     * @param status Current statusBar.
     * @return True if supplied port is valid, or if supplied port is not different to existing port number.
     */
    public static boolean getSockPort(String str, StatusBar status)
    {
        int i = -1;

        // An unchanged port counts as valid and is not parsed or stored again. The comparison is
        // textual, so "0502" against a stored 502 is treated as new.
        if (!ValidApp.isNewPort(str))
            return(true);

        try
        {
            i = ValidApp.validSockPort(str);

            // Stored only after validation, so an invalid entry leaves the existing port in place.
            CommonResources.getCommonSettingsData().setSockPort(i);

            return(true);
        }
        catch (ValidException ve)
        {
            status.setEMessage(CommonResources.getGuiRes().getString("port_lab") + ve.getMessage());

            return(false);
        }
    }

    /**
     * Checks to see if supplied string is a different value to the existing port, if so return true.
     *
     * @param str String to compare against existing port.
     * @return true if supplied string is different to the existing port.
     */
    private static boolean isNewPort(String str)
    {
        if (!str.equals(String.valueOf(CommonResources.getCommonSettingsData().getSockPort())))
            return(true);
        else
            return(false);
    }

    /**
     * Parses the supplied <code>str</code> for valid register quantity, if <code>str</code> is not valid,
     * an error message is shown and -1 is returned.
     *
     * @param str String to parse.
     * @param status Current statusBar.
     * @return int containing the quantity, or -1 if invalid.
     */
    public static int getRegQty(String str, StatusBar status)
    {
        int i = -1;

        try
        {
            i = ValidApp.validRegQty(str);
            return(i);
        }
        catch (ValidException ve)
        {
            // i is still -1 here, and since REG_QTY_MIN is 1, the caller can tell failure from any
            // valid quantity.
            status.setEMessage(exRes.getString("qty:") + ve.getMessage());
        }

        return(i);
    }

    /**
     * Parses the supplied <code>str</code> for valid register value, if <code>str</code> is not valid,
     * the previous value is reallocated to the register type.
     *
     * @param str String to parse
     * @param status Current statusBar
     * @param selReg Current register
     * @param formerror true if the restore hint is omitted from the error message
     * @return true if supplied string is a valid value
     */
    public static boolean getRegVal(String str, StatusBar status, Register selReg, boolean formerror)
    {
        ResourceBundle exRes = CommonResources.getExRes();
        String emsg = null;
        double val = 0;

        try
        {
            // Parsed in the register's own radix.
            val = ValidApp.validRegVal(str, selReg, selReg.getRadix());
            selReg.setVal(val);

            return(true);
        }
        catch (ValidException ve)
        {
            if (selReg.getAddress() == -1)
            {
                emsg = exRes.getString("property[") + selReg.getName() + "] " + ve.getMessage();

                // formerror true leaves out the "restoreval" hint; the name or address prefix is
                // added either way.
                if (formerror == true)
                {
                    status.setEMessage(emsg);
                }
                else
                {
                    emsg += exRes.getString("restoreval");
                    status.setEMessage(emsg);
                }
            }
            else
            {
                emsg = exRes.getString("register[") + selReg.getAddress() + "] " + ve.getMessage();

                if (formerror == true)
                {
                    status.setEMessage(emsg);
                }
                else
                {
                    emsg += exRes.getString("restoreval");
                    status.setEMessage(emsg);
                }
            }

            return(false);
        }
    }

    /**
     * Checks string to ensure it is valid, and sets the String as the register address if valid.
     *
     * @param str String to parse.
     * @param status Current statusBar.
     * @param selReg Current register.
     * @return true if supplied string is a valid address.
     */
    public static boolean getRegAddr(String str, StatusBar status, Register selReg)
    {
        int i = -1;

        try
        {
            i = ValidApp.validRegAddr(str);

            selReg.setAddress(i);

            return(true);
        }
        catch (ValidException ve)
        {
            status.setEMessage(ve.getMessage());

            return(false);
        }
    }

    /**
     * Checks whether supplied string is valid for a an expression and if the expression was successfully parsed.
     *
     * @param str String to parse.
     * @param status Current statusBar.
     * @param slave slave id.
     * @param reg current register.
     * @return true if supplied string is a valid expression.
     */
    public static boolean getRegExpr(String str, StatusBar status, short slave, Register reg) throws WarnException
    {
        LexUnit valid = null;
        String emsg = "";
        String exprMsg = "";

        try
        {
            // An empty string skips parsing and leaves valid null, so the register's root is set
            // to null.
            if (!str.equals(""))
            {
                valid = ValidApp.validRegExpr(str, slave);
            }
        }
        catch (ValidException ve)
        {
            // Slave expressions are reported by register address, and environment ones (slave 0)
            // by property name.
            emsg = exRes.getString("register[") + reg.getAddress() + "] " + ve.getMessage();
            exprMsg = exRes.getString("property[") + reg.getName() + "]" + ve.getMessage();

            if (slave != 0)
            {
                status.setEMessage(emsg);
            }
            else
            {
                status.setEMessage(exprMsg);
            }

            return(false);
        }
        catch (WarnException wex)
        {
            // A warning still yields a usable expression. Its root is fetched from ExprParse so
            // the register is updated before the warning is rethrown.
            valid = ExprParse.getRootNode();
            emsg = wex.getMessage();
            status.setWMessage(emsg);
            exprMsg = wex.getMessage();
        }

        reg.setRoot(valid);

        // The register's expression text is read back from the same store validRegExpr wrote to,
        // keyed by str.
        reg.setExpr(getStoredExpr(slave, str));

        // exprMsg is non-empty only on the warning path, so a warning leaves the register already
        // updated.
        if (!exprMsg.equals(""))
            throw new WarnException(exprMsg);
        else
            return(true);
    }

    /**
     * Returns an expression string corresponding to the supplied slave id and expression.
     *
     * @param slave slave id.
     * @param expr Expression string.
     * @return An expression string.
     */
    private static String getStoredExpr(int slave, String expr)
    {
        if (slave == 0)
        {
            return(CommonResources.getEnvExprStr(expr));
        }
        else
        {
            return(CommonResources.getSlaveExprStr(expr));
        }
    }
    
    /**
     * Parses the supplied <code>str</code> for valid Run interval and stores it as the cycle time if valid.
     *
     * @param str String to parse.
     * @param status Current statusBar.
     * @return true if supplied string is valid.
     */
    public static boolean getRunInterval(String str, StatusBar status)
    {
        double i = -1;

        try
        {
            i = ValidApp.validRunInterval(str);
            CommonResources.getCommonSettingsData().setCycleTime(i);

            return(true);
        }
        catch (ValidException ve)
        {
            status.setEMessage(ve.getMessage());

            return(false);
        }
    }

    /**
     * Parses the supplied <code>str</code> for valid Simulation name and stores it if valid.
     *
     * @param str String to parse.
     * @param status Current statusBar.
     * @return true if supplied string is valid.
     */
    public static boolean getSimName(String str, StatusBar status)
    {
        String s = "";

        try
        {
            s = ValidApp.validSimName(str);
            CommonResources.getCommonSettingsData().setSimName(s);

            return(true);
        }
        catch (ValidException ve)
        {
            status.setEMessage(ve.getMessage());

            return(false);
        }
    }

    /**
     * Validates the supplied name and, if it is valid, sets it as the register name.
     *
     * @param str New slave property name.
     * @param status Current statusBar.
     * @param rg Current register
     * @return true if supplied name is valid.
     */
    public static boolean getEnvRegName(String str, StatusBar status, Register rg)
    {
        try
        {
            validEnvRegName(str);

            rg.setName(str);

            return(true);
        }
        catch (ValidException ve)
        {
            status.setEMessage(ve.getMessage());

            return(false);
        }
    }

    /**
     * Validates a model size entry and stores it in the settings if it differs from the current value.
     *
     * @param str String to parse.
     * @param field Corresponds to array index of a set of array of given attributes.
     * @param propName Name of property to register range of.
     * @param id id for associated slaves holds range property.
     * @param props Current settings.
     * @param sb Current statusBar.
     * @return true if supplied string is valid and has been stored.
     */
    public static boolean getSizeEntry(String str, int field, String propName, short id, Settings props,
                                     StatusBar sb)
    {
        int i = -1;
        // The title is looked up before the comparison, so a bad field throws even when the value
        // is unchanged.
        String s = titles[field];

        // Unchanged text returns false without storing, so false means unchanged or invalid. Only
        // the invalid case posts a message.
        if (!str.equals(props.getProperty(propName)))
        {
            try
            {
                i = ValidApp.validModRegNo(str);
                props.setProperty(propName, new Integer(i));
                return(true);
            }
            catch (ValidException ve)
            {
                // The message uses "num_unshortrange" in place of the validator's own text.
                sb.setEMessage(exRes.getString("slave[") + (id) + "] " + s
                               + " - " + exRes.getString("num_unshortrange"));
                return(false);
            }
        }

        return(false);
    }

    /**
     * Validates a model base entry and stores it in the settings if it differs from the current value.
     *
     * @param str String to parse.
     * @param field Corresponds to array index of a set of array of given attributes.
     * @param propName Name of property to register range of.
     * @param id id for associated slaves holds range property.
     * @param props Current settings.
     * @param sb Current statusBar.
     * @return true if supplied string is valid and has been stored.
     */
    public static boolean getBaseEntry(String str, int field, String propName, short id, Settings props,
                                     StatusBar sb)
    {
        int i = -1;
        String s = titles[field];

        if (!str.equals(props.getProperty(propName)))
        {
            try
            {
                i = ValidApp.validModRegBase(str);
                props.setProperty(propName, new Integer(i));

                return(true);
            }
            catch (ValidException ve)
            {
                // The message uses "num_unintrange" in place of the validator's own text.
                sb.setEMessage(CommonResources.getExRes().getString("slave[") + (id) + "] " +
                    s + " - " + CommonResources.getExRes().getString("num_unintrange"));

                return(false);
            }
        }

        return(false);
    }

    /**
     * Gets a String value for the radix displayed in the table.
     *
     * @param reg Current register
     * @return String containing the register value in the register's radix
     * @exception IllegalArgumentException thrown if the type or radix is not supported
     */
    public static String getValueForRadix(Register reg)
    {
        String radix = reg.getRadix();
        String slaveType = reg.getType();

        double val = reg.getVal();
        int i = -1;
        long l = -1;
        String s = null;
        String temp = "";

        if (slaveType.equals("disc/coil"))
        {
            // disc/coil values are shown only in decimal; any other radix throws.
            if (!radix.equals("10"))
            {
                throw new IllegalArgumentException();
            }

            reg.setRadix("10");
            // The byte cast keeps the low 8 bits, so 1.0 shows as "1".
            byte b = (byte)val;
            s = Byte.toString(b);
        }
        else
            if (slaveType.equals("uint16"))
        {
            // Masking to 16 bits shows negatives as unsigned. For example, -1.0 becomes 65535,
            // which is "ffff" in hex.
            i = (int)val & 0xffff;

            if (radix.equals("2"))
            {
                temp = Integer.toBinaryString(i);
                // Padded to 16 digits; for example, 5 becomes "0000000000000101".
                s = gettheString16(temp);
            }
            else
                if (radix.equals("8"))
            {
                s = Integer.toOctalString(i);
            }
            else
                if (radix.equals("16"))
            {
                s = Integer.toHexString(i);
            }
            else
                    if (radix.equals("10"))
            {
                s = Integer.toString(i);
            }
            else
            {
                throw new IllegalArgumentException();
            }

            return(s);
        }
        else
                if (slaveType.equals("uint32"))
        {
            l = (long)val;

            if (radix.equals("2"))
            {
                temp = Long.toBinaryString(l);
            }
            else
                    if (radix.equals("8"))
            {
                temp = Long.toOctalString(l);
            }
            else
                        if (radix.equals("16"))
            {
                temp = Long.toHexString(l);
            }
            else
                            if (radix.equals("10"))
            {
                temp = Long.toString(l);
            }
            else
            {
                throw new IllegalArgumentException();
            }

            // Trims or pads the long's text to 32 bits, so -1 in hex goes from "ffffffffffffffff"
            // to "ffffffff".
            s = gettheString(temp, radix, l);

            return(s);
        }
        else
                                if (slaveType.equals("int16"))
        {
            if (radix.equals("10"))
            {
                // A double-to-short cast goes through int and keeps the low 16 bits signed, so
                // 65535.0 shows as "-1".
                short sh = (short)val;
                s = Short.toString(sh);
            }
            else
            {
                throw new IllegalArgumentException();
            }

            return(s);
        }
        else
                                    if (slaveType.equals("int32"))
        {
            long longv1 = (long)val;

            if (radix.equals("10"))
            {
                // The int cast keeps the low 32 bits signed, so 4294967295.0 shows as "-1". This
                // branch falls through to the return at the end.
                temp = Integer.toString((int)longv1);
                s = gettheString(temp, radix, longv1);
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
        else
                                        if (slaveType.equals("float32") || slaveType.equals("float64"))
        {
            if (radix.equals("10"))
            {
                reg.setRadix("10");

                // Float.toString gives float digits, so a float32 value of 0.1 shows as "0.1", not
                // the longer double expansion.
                if (slaveType.equals("float32"))
                {
                    float f = (float)val;
                    s = Float.toString(f);
                }
                else
                {
                    double d;
                    d = val;
                    s = Double.toString(d);
                }
            }
            else
            {
                throw new IllegalArgumentException();
            }
        }
        else
        {
            // Any other type name throws IllegalArgumentException without a message.
            throw new IllegalArgumentException();
        }

        return(s);
    }

    /**
     * pad 16 bit numbers
     *
     * @param s String to be padded
     * @return padded String
     */
    private static String gettheString16(String s)
    {
        int len = s.length();

        // Only pads: for uint16 the mask keeps the binary text to 16 digits or fewer.
        if (len < 16)
        {
            int pad = 16 - len;
            String temp = "";

            for (int m = 0; m < pad; m++)
            {
                temp += '0';
            }

            s = temp + s;
        }

        return(s);
    }

    /**
     * cut or pad 32 bit numbers
     *
     * @param s String to be padded/cut
     * @param radix radix of value
     * @param l value to convert
     * @return cutpad padded/cut String
     */
    private static String gettheString(String s, String radix, long l)
    {
        String cutpad = s;
        int len = 0;

        if (radix.equals("2"))
        {
            len = s.length();

            // Long.toBinaryString of a negative long gives 64 digits; keeping the last 32 turns -1
            // into 32 ones.
            if (len > 32)
            {
                cutpad = s.substring(len - 32);
            }
            else
                if (len < 32)
                {
                    int pad = 32 - len;
                    String temp2 = "";

                    for (int m = 0; m < pad; m++)
                    {
                        temp2 += '0';
                    }

                    cutpad = temp2 + s;
                }
        }
        else
            if (radix.equals("10"))
            {
                if (s.length() > 32)
                {
                    cutpad = s.substring(s.length() - 32);
                }
            }
            else
                if (radix.equals("8"))
                {
                    // Ignores s and rebuilds the text from the low 32 bits, so -1 becomes
                    // "37777777777".
                    int tempint = (int)l;
                    cutpad = Integer.toOctalString(tempint);
                }
                else
                    if (radix.equals("16"))
                    {
                        // Eight hex digits are 32 bits; the higher digits of a negative long are
                        // dropped.
                        if (s.length() > 8)
                        {
                            cutpad = s.substring(s.length() - 8);
                        }
                    }
                    else
                    {
                        throw new IllegalArgumentException();
                    }

        return(cutpad);
    }
}

package uk.co.norrotec.modbus;

/**
 * The standard Modbus exception codes, with their messages and help identifiers.
 */
public final class Modbus {
    private Modbus() {
    }

    /**
     * Gets the help identifier for an exception code, "M" and the code in two digits.
     *
     * @param error the exception code
     * @return the help identifier, never null
     */
    public static String getHelpId(int error) {
        return String.format("M%02d", error);
    }

    /**
     * Gets the message for an exception code.
     *
     * @param error the exception code
     * @return the message, never null
     */
    public static String getErrorMessage(int error) {
        switch (error) {
        case 0:
            return "No error";
        case 1:
            return "Illegal function";
        case 2:
            return "Illegal data address";
        case 3:
            return "Illegal data value";
        case 4:
            return "Slave device failure";
        case 5:
            return "Acknowledge";
        case 6:
            return "Slave device busy";
        case 8:
            return "Memory parity error";
        case 10:
            return "Gateway path unavailable";
        case 11:
            return "Gateway target device failed to respond";
        default:
            return "Exception " + error;
        }
    }
}

package uk.co.norrotec.modbus;

import uk.co.norrotec.util.Helpful;

/**
 * This class represents Modbus protocol level errors. These can be discrete
 * errors reported by a client (sever) application or by the communications
 * protocol handler, or they can be a response received over the Modus bus.
 */
public class ModbusException
        extends Exception
        implements Helpful {

    /** This constant represents no error. */
    public static final ModbusException NO_ERROR =
            new ModbusException(0, null, null, false);

    private final int error;
    private final String explanation;
    private final boolean isResponse;
    private final String helpId;

    /**
     * Construct a Modbus error exception.
     * 
     * @param error the Modbus error code
     * @param helpId the help id associated with this error
     * @param explanation the additional text to be added
     * @param isResponse true to prefix the message text with
     *            <code>Error response: </code>
     */
    public ModbusException(
            int error,
            String helpId,
            String explanation,
            boolean isResponse) {
        this.error = error;
        // A null help id falls back to the default for the error code, so callers may pass null to
        // get it.
        this.helpId = helpId == null ? Modbus.getHelpId(error) : helpId;
        this.explanation = explanation;
        this.isResponse = isResponse;
    }

    /**
     * Construct a Modbus communications protocol exception.
     * 
     * @param error the Modbus error code
     * @param helpId the help id associated with this error
     * @param explanation the additional text to be added to the message
     */
    public ModbusException(int error, String helpId, String explanation) {
        this(error, helpId, explanation, false);
    }

    /**
     * Construct a Modbus communications protocol exception.
     * 
     * @param error the Modbus error code
     */
    public ModbusException(int error) {
        this(error, null, null, false);
    }

    /**
     * Construct a Modbus error exception from an error response message.
     * 
     * @param response the error response messages
     * @throws ModbusException if the error code cannot be read from the
     *             response
     */
    public ModbusException(ModbusResponse response)
            throws ModbusException {
        // The error code is the first byte of the response, and the exception is always flagged as
        // a response. A failure to read that byte propagates from this constructor.
        this(response.getByte(0), null, null, true);
    }

    public String getExplanation() {
        return explanation;
    }

    @Override
    public String getMessage() {
        // The message is an optional "Error response: " prefix, then the text for the code, then
        // the explanation on a new line when present.
        String s = "";
        if (isResponse) {
            s += "Error response: ";
        }
        s += Modbus.getErrorMessage(error);
        if (explanation != null) {
            s += "\n" + explanation;
        }
        return s;
    }

    /**
     * Gets the Modbus error code.
     * 
     * @return the Modbus error code
     */
    public int getErrorCode() {
        return error;
    }

    public boolean isResponse() {
        return isResponse;
    }

    @Override
    public String getHelpId() {
        return helpId;
    }

    /**
     * Tests whether two Modbus exceptions match, i.e. they are identical or
     * have the same error code and response flag.
     * 
     * @param e Modbus exception to compare
     * @return true if the comparison passes
     */
    public boolean matches(ModbusException e) {
        if (this == e) {
            return true;
        }
        if (e == null) {
            return false;
        }
        if (e.error != error) {
            return false;
        }
        if (e.isResponse != isResponse) {
            return false;
        }
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // This is an exact class check, so an instance of a subclass never equals a plain
        // ModbusException, even with the same fields.
        if (o.getClass() != getClass()) {
            return false;
        }
        ModbusException e = (ModbusException) o;
        if (e.error != error) {
            return false;
        }
        if (e.isResponse != isResponse) {
            return false;
        }
        // Unlike matches, equality also requires the same help id. The explanation is ignored by
        // both.
        if (!e.helpId.equals(helpId)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // Only the error code is hashed. This stays consistent with equals, because equal
        // exceptions always share the same code.
        return error;
    }
}

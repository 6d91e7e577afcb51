/*
 * An InterruptedIOException with a help id, thrown as "I120" when a read times out;
 * SerialCommsIn's loop ignores it and keeps serving.
 */
package uk.co.norrotec.io;

import java.io.InterruptedIOException;

import uk.co.norrotec.util.Helpful;

public class HInterruptedIOException extends InterruptedIOException implements Helpful {
	private final String helpId;

	public HInterruptedIOException(String helpId, String message) {
		super(message);
		this.helpId = helpId;
	}

	@Override
	public String getHelpId() {
		return helpId;
	}
}

/*
 * Marks I/O errors, such as ParityException, that the caller may retry. The one-argument
 * constructor leaves helpId null, so getHelpId may return null.
 */
package uk.co.norrotec.io;

import java.io.IOException;

import uk.co.norrotec.util.Helpful;

public class RecoverableIOException extends IOException implements Helpful {
	private final String helpId;

	public RecoverableIOException(String helpId, String message) {
		super(message);
		this.helpId = helpId;
	}

	public RecoverableIOException(String message) {
		super(message);
		this.helpId = null;
	}

	@Override
	public String getHelpId() {
		return helpId;
	}
}

/*
 * An EOFException that also carries a help id, for example "I100" when SerialConnection finds its
 * port closed.
 */
package uk.co.norrotec.io;

import java.io.EOFException;

import uk.co.norrotec.util.Helpful;

public class HEOFException extends EOFException implements Helpful {
	private final String helpId;

	public HEOFException(String helpId, String message) {
		super(message);
		this.helpId = helpId;
	}

	@Override
	public String getHelpId() {
		return helpId;
	}
}

/*
 * An IOException that carries a help id; ServiceTask passes getHelpId to reporter.error.
 */
package uk.co.norrotec.io;

import java.io.IOException;

import uk.co.norrotec.util.Helpful;

public class HIOException extends IOException implements Helpful {
	private final String helpId;

	public HIOException(String helpId, String message) {
		super(message);
		this.helpId = helpId;
	}

	@Override
	public String getHelpId() {
		return helpId;
	}
}

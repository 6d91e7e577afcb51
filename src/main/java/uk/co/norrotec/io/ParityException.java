package uk.co.norrotec.io;

/**
 * Represents a parity error during a read. This is usually recoverable, so the
 * application can retry if appropriate.
 */
public class ParityException extends RecoverableIOException {
	/**
	 * Parity errors always carry help identifier "I116".
	 */
	public ParityException(String message) {
		super("I116", message);
	}
}

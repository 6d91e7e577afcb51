package uk.co.norrotec.util;

/**
 * A value that cannot be converted, or that does not fit where it is put.
 */
public class ValueException extends Exception {
	public ValueException(String message) {
		super(message);
	}
}

package uk.co.norrotec.util;

/**
 * Helpers for reporting exceptions.
 */
public final class Exceptions {
	private Exceptions() {
	}

	/**
	 * Gets a message to show for an exception.
	 * 
	 * @param e
	 *            the exception
	 * @return its message, or its class name when it has none
	 */
	public static String getMessage(Throwable e) {
		String message = e.getMessage();
		return message == null || message.equals("") ? e.getClass().getName() : message;
	}
}

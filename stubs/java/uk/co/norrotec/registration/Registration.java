/*
 * Stand-in for the maker's licence registration service, which is not part of this program.
 * It always refuses: no copy is ever registered through it.
 */
package uk.co.norrotec.registration;

import javax.swing.JOptionPane;

/**
 * Registration of a copy of a program. This stand-in has no registration service behind it, so
 * every copy stays unregistered.
 */
public final class Registration {
	private Registration() {
	}

	/**
	 * Told the outcome of a registration attempt.
	 */
	public interface Callback {
		void registered(boolean registered);
	}

	/**
	 * Tells the user that registration is not available, then reports the copy unregistered.
	 */
	public static void showDialog(int progCode, String progVersion, String progName,
			Callback callback) {
		JOptionPane.showMessageDialog(null, "Registration is not available.\n" + progName + " "
				+ progVersion + " stays unregistered.", progName + " Registration",
				JOptionPane.INFORMATION_MESSAGE);
		callback.registered(false);
	}

	/**
	 * Describes the registration state of a program version, one line an entry.
	 */
	public static String[] description(int progCode, int version) {
		return new String[] { "Unregistered copy", "No licence is registered for this copy",
				"Registration is not available", "Licensed to: nobody", "Version " + version
						+ " of program " + progCode + " is unregistered" };
	}
}

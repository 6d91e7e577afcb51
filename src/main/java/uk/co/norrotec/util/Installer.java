package uk.co.norrotec.util;

/**
 * Facts about the installation the program runs in.
 */
public final class Installer {
	private Installer() {
	}

	private static String dataModel() {
		return System.getProperty("sun.arch.data.model", "");
	}

	/**
	 * @return true if the JVM is known to be 32-bit
	 */
	public static boolean isJvm32() {
		return dataModel().equals("32");
	}

	/**
	 * @return true if the JVM is known to be 64-bit
	 */
	public static boolean isJvm64() {
		return dataModel().equals("64");
	}
}

package uk.co.norrotec.util;

/**
 * An object, usually an exception, that carries a help identifier for error reports.
 */
public interface Helpful {
	/**
	 * Gets the help identifier.
	 * 
	 * @return the help identifier, or null if none
	 */
	public String getHelpId();
}

package uk.co.norrotec.util;

/**
 * Interface for reporting messages at various levels.
 */
public interface Reporter {

	/**
	 * Log the message at the 'fatal error' level.
	 * 
	 * @param message
	 *          the error message
	 */
	public void fatal(String message);

	/**
	 * Log the message at the 'fatal error' level.
	 * 
	 * @param message
	 *          the error message
	 * @param exception
	 *          an exception to report (in addition to the message)
	 */
	public abstract void fatal(String message, Throwable exception);

	/**
	 * Log the message at the 'error' level.
	 * 
	 * @param task
	 *          the original task (perhaps the name of the action)
	 * @param message
	 *          the error message
	 */
	public abstract void error(String task, String message);

	/**
	 * Log the message at the 'warning' level.
	 * 
	 * @param task
	 *          the original task (perhaps the name of the action)
	 * @param message
	 *          the warning message
	 */
	public abstract void warning(String task, String message);

	/**
	 * Log the message at the 'information' level.
	 * 
	 * @param task
	 *          the original task (perhaps the name of the app)
	 * @param message
	 *          the information message
	 */
	public abstract void info(String task, String message);

	/**
	 * Log the message at the 'debug' level.
	 * 
	 * @param message
	 *          the debug message
	 */
	public abstract void debug(String message);

	/**
	 * Log the message at the 'debug' level.
	 * 
	 * @param message
	 *          the debug message
	 * @param exception
	 *          an exception to report (in addition to the message)
	 */
	public abstract void debug(String message, Throwable exception);

	/**
	 * Log the message at the 'trace' level.
	 * 
	 * @param message
	 *          the trace message
	 */
	public abstract void trace(String message);

	/**
	 * Clear the error report.
	 */
	public abstract void clear();
}

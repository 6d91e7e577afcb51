package uk.co.norrotec.util;

/**
 * The reporter level determines which errors, warnings, information messages
 * and debug messages should be reported or logged. The levels are ordered, so
 * that (for example) if the level is INFO then FATAL, ERROR, WARNING and INFO
 * messages are reported, whilst DEBUG and TRACE messages are not.
 */
public enum ReporterLevel {
	/** No messages of any kind to be reported. */
	NONE,
	/** Only fatal errors are reported */
	FATAL,
	/** Only fatal errors and errors are reported */
	ERROR,
	/** Only fatal errors, errors and warnings are reported. */
	WARNING,
	/** Only fatal errors, errors, warnings and information are reported. */
	INFO,
	/**
	 * Only fatal errors, errors, warnings, information and debugging messages are
	 * reported.
	 */
	DEBUG,
	/**
	 * Only fatal errors, errors, warnings, information, debugging and tracing
	 * messages are reported.
	 */
	TRACE;
}

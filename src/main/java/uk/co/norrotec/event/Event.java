package uk.co.norrotec.event;

import javax.swing.SwingUtilities;

/**
 * Checks on the thread that events and blocking work run on.
 */
public final class Event {
	private Event() {
	}

	/**
	 * Throws if called on the Swing event dispatch thread, where blocking work would freeze the
	 * user interface.
	 */
	public static void checkIsNotEventDispatchThread() {
		if (SwingUtilities.isEventDispatchThread())
			throw new IllegalStateException("Called on the event dispatch thread");
	}
}

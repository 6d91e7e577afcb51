package uk.co.norrotec.io;

import java.io.EOFException;
import java.io.IOException;

import uk.co.norrotec.event.Event;
import uk.co.norrotec.util.Exceptions;
import uk.co.norrotec.util.Reporter;

/**
 * Runs a service on a connection, closing the connection when done.
 */
public class ServiceTask implements Runnable {
	private final Connection connection;
	private final Service service;
	private final Reporter reporter;
	private final Thread shutdownHook;

	/**
	 * Initializes a new instance of this class.
	 * 
	 * @param connection the connection to use
	 * @param service the service to use
	 * @param reporter the reporter to use for error reporting, or null for no reporting
	 */
	public ServiceTask(final Connection connection, Service service, Reporter reporter) {
		this.connection = connection;
		this.service = service;
		this.reporter = reporter;
		// The hook closes the connection if the JVM exits while serving.
		this.shutdownHook = new Thread(new Runnable() {
			@Override
			public void run() {
				connection.close();
			}
		}, "ServiceTask-Shutdown");
		// Registration fails once shutdown has begun or if it is not permitted; the task then runs
		// without a hook.
		try {
			Runtime.getRuntime().addShutdownHook(shutdownHook);
		} catch (IllegalStateException e) {
		} catch (SecurityException e) {
		}
	}

	@Override
	public void run() {
		// Serving blocks on I/O, so it must not run on the event dispatch thread.
		Event.checkIsNotEventDispatchThread();
		try {
			service.serve(connection);
		} catch (InterruptedException e) {
		} catch (EOFException e) {
		} catch (HIOException e) {
			// Interruption and end-of-file end quietly; only other I/O errors are reported, with
			// their help identifier where one exists.
			if (reporter != null)
				reporter.error(e.getHelpId(), Exceptions.getMessage(e));
		} catch (IOException e) {
			if (reporter != null)
				reporter.error(null, Exceptions.getMessage(e));
		} finally {
			// The connection is closed on every exit, and the hook is removed so the runtime no
			// longer holds it.
			connection.close();
			try {
				Runtime.getRuntime().removeShutdownHook(shutdownHook);
			} catch (IllegalStateException e) {
			} catch (SecurityException e) {
			}
		}
	}
}

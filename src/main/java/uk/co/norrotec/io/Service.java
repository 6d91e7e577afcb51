package uk.co.norrotec.io;

import java.io.IOException;

/**
 * A service to provide over a connection.
 */
public interface Service {
	/**
	 * Serves a service over the given connection.
	 * 
	 * @param connection the connection to use
	 * @throws IOException if an I/O error occurs
	 * @throws InterruptedException if an input/output was interrupted
	 */
	void serve(Connection connection) throws IOException, InterruptedException;
}

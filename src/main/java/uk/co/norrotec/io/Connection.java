package uk.co.norrotec.io;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * A serial or network connection.
 */
public interface Connection {
	/**
	 * Open the connection.
	 * 
	 * @throws IOException
	 *             if the connection cannot be opened
	 * @see #close()
	 */
	public void open() throws IOException;

	/**
	 * Close the connection.
	 * 
	 * @see #open()
	 */
	public void close();

	/**
	 * Checks if this connection is open.
	 * 
	 * @return true if this connection is open
	 */
	public boolean isOpen();

	/**
	 * Writes buffer contents to the connection.
	 * 
	 * @param buffer
	 *            the data to write
	 * @param offset
	 *            the offset within the buffer at which data starts
	 * @param length
	 *            the number of bytes to write
	 * @throws InterruptedException
	 * @throws IOException
	 * @see #open()
	 */
	public void write(byte[] buffer, int offset, int length) throws IOException,
			InterruptedException;

	/**
	 * Reads from a connection.
	 * 
	 * @param buffer
	 *            the buffer to read into
	 * @param offset
	 *            the offset within the buffer at which data is to be written
	 * @param length
	 *            the maximum number of bytes to read
	 * @param timeoutMillis
	 * @param useUserTimeout
	 *            flag to define user requested timeout
	 * @return number of bytes read
	 * @throws IOException
	 * @throws InterruptedException
	 * @see #open()
	 */
	int read(byte[] buffer, int offset, int length, int timeoutMillis, boolean useUserTimeout)
			throws IOException, InterruptedIOException, InterruptedException;

	/**
	 * Completes when the connection has finished transmission of data from the buffers.
	 * 
	 * @see #open()
	 */
	public void drain();

	/**
	 * Discards any input that has been received, but not returned by read() or discardInput().
	 * 
	 * @return the discarded input or null if none
	 * @see #open()
	 */
	public byte[] discardInput();

	/**
	 * Flushes the connection's buffers.
	 * 
	 * @see #open()
	 */
	public void flush();

	/**
	 * Gets the name of the connection.
	 * 
	 * @return the name of the connection
	 */
	public String getName();

	/**
	 * Sets the name of the connection.
	 * 
	 * @param name
	 *            the new name for the connection
	 */
	public void setName(String name);
}

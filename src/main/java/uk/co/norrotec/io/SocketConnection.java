/*
 * Wraps a connected TCP socket as a Connection: each write is flushed at once, and reads block for
 * at most a per-call timeout. A read that times out or hits end of stream is turned into a coded
 * exception. `close`, `drain` and `discardInput` swallow I/O errors.
 */
package uk.co.norrotec.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * A connection over a TCP socket.
 */
public class SocketConnection implements Connection {
	private Socket socket;
	private InputStream in;
	private OutputStream out;

	/**
	 * Initializes a new instance of this class on a connected socket.
	 * 
	 * @param socket
	 *            the socket
	 * @throws IOException
	 *             if the socket's streams cannot be had
	 */
	public SocketConnection(Socket socket) throws IOException {
		this.socket = socket;
		in = socket.getInputStream();
		out = socket.getOutputStream();
	}

	/**
	 * Does nothing: the socket is connected when this connection is made.
	 */
	@Override
	public void open() {
	}

	@Override
	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	@Override
	public boolean isOpen() {
		return !socket.isClosed();
	}

	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException {
		out.write(buffer, offset, length);
		out.flush();
	}

	@Override
	public int read(byte[] buffer, int offset, int length, int timeoutMillis, boolean useUserTimeout)
			throws IOException, InterruptedIOException {
		if (length == 0)
			return 0;
		int n;
		try {
			// A socket timeout of 0 means wait forever, so anything below 1 is raised to 1 ms; for
			// example, 0 becomes 1.
			socket.setSoTimeout(Math.max(timeoutMillis, 1));
			n = in.read(buffer, offset, length);
		} catch (SocketTimeoutException e) {
			throw new HInterruptedIOException("I120", "Timed out");
		}
		// A result of -1 means the peer has closed its side of the connection.
		if (n < 0)
			throw new HEOFException("I100", "Connection closed");
		return n;
	}

	@Override
	public void drain() {
		try {
			out.flush();
		} catch (IOException e) {
		}
	}

	@Override
	public byte[] discardInput() {
		try {
			// Only bytes already buffered are taken, so this call never blocks; null stands for
			// nothing to discard.
			int n = in.available();
			if (n == 0)
				return null;
			byte[] b = new byte[n];
			// `read` may return fewer bytes than `available()` reported, so the result is trimmed
			// to `n`.
			n = in.read(b, 0, n);
			if (n <= 0)
				return null;
			byte[] result = new byte[n];
			System.arraycopy(b, 0, result, 0, n);
			return result;
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	public void flush() {
		drain();
	}

	@Override
	public String getName() {
		return String.valueOf(socket.getRemoteSocketAddress());
	}

	@Override
	public void setName(String name) {
	}
}

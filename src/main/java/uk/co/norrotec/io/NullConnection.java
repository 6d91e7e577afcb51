package uk.co.norrotec.io;

import java.io.InterruptedIOException;

/**
 * A connection which does not actually pass any data. This may be useful in handling
 * errors, to avoid having to check for null connections.
 */
public class NullConnection implements Connection {
	private String name = null;

	@Override
	public int read(byte[] buffer, int offset, int length, int timeoutMillis, boolean useUserTimeout)
			throws InterruptedIOException, InterruptedException {
		// A zero-length read returns at once; any other read waits the full timeout and then
		// reports a timeout, like a silent line.
		if (length == 0)
			return 0;

		Thread.sleep(timeoutMillis);
		throw new HInterruptedIOException("I120", "Timed out");
	}

	@Override
	public void write(byte[] buffer, int offset, int length) {
	}

	@Override
	public byte[] discardInput() {
		return null;
	}

	@Override
	public void drain() {
	}

	@Override
	public void flush() {
	}

	@Override
	public void open() {
	}

	@Override
	public void close() {
	}

	@Override
	public boolean isOpen() {
		// Always reports open, so callers never treat it as closed.
		return true;
	}

	@Override
	public String getName() {
		if (name != null)
			return name;
		else
			return "null";
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}
}

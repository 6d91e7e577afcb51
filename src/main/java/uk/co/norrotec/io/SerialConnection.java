package uk.co.norrotec.io;

import java.io.IOException;

import uk.co.norrotec.util.Installer;
import uk.co.norrotec.util.Reporter;

/**
 * A serial connection.
 */
public class SerialConnection implements Connection {
	private final String portName;
	private final Reporter reporter;
	private volatile int fd; // native port handle, -1 when closed
	private String rtsControl = "high";
	private int speed = 9600;
	/**
	 * Guards fd and every native call that uses it, so a handle cannot be closed while another
	 * thread is using it.
	 */
	private final Object lock = new Object();
	private String name = null;

	/**
	 * Attribute flag for a hidden port.
	 */
	public static final int ATTRIBUTE_HIDDEN = 1;

	private static native void checkLoaded();

	private native int open(String portName) throws IOException;

	private native void close(int fd);

	private native int read(int fd, byte[] buffer, int offset, int length) throws IOException;

	private native void write(int fd, byte[] buffer, int offset, int length) throws IOException;

	private native void drain(int fd);

	private native void flush(int fd);

	private native void setTimeout(int fd, int milliseconds);

	private native void setSpeed(int fd, int speed) throws IOException;

	private native void setEightDataBits(int fd, boolean eight) throws IOException;

	private native void setTwoStopBits(int fd, boolean two) throws IOException;

	private native void setParityEnable(int fd, boolean enable) throws IOException;

	private native void setOddParity(int fd, boolean odd) throws IOException;

	private native int getSpeed(int fd);

	private native boolean getEightDataBits(int fd);

	private native boolean getTwoStopBits(int fd);

	private native boolean getParityEnable(int fd);

	private native boolean getOddParity(int fd);

	private native void setRts(int fd, boolean high) throws IOException;

	private native void setDtr(int fd, boolean high) throws IOException;

	private native boolean getDsr(int fd) throws IOException;

	private native void setRtsControl(int fd, int value) throws IOException;

	private native boolean getCts(int fd) throws IOException;

	public static native void setAttributes(String portName, int attrint, int attrres)
			throws IOException;

	/**
	 * Initializes a new instance of this class.
	 * 
	 * @param portName
	 *            the name of the serial port
	 * @param reporter
	 *            a Reporter to use, or null
	 */
	public SerialConnection(String portName, Reporter reporter) {
		this.portName = portName;
		this.reporter = reporter;
		fd = -1;
	}

	/**
	 * Initializes a new instance of this class.
	 * 
	 * @param portName
	 *            the name of the serial port
	 */
	public SerialConnection(String portName) {
		this(portName, null);
	}

	/**
	 * Opens this serial port.
	 * 
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	@Override
	public void open() throws IOException {
		synchronized (lock) {
			// Reopening first closes the existing handle so it does not leak.
			if (fd >= 0) {
				close(fd);
				fd = -1;
			}

			try {
				fd = open(portName);
			} catch (IOException e) {
				// The native failure is kept as the cause; the message names the port.
				IOException e1 = new HIOException("I102", "Can't open serial port " + portName);
				e1.initCause(e);
				throw e1;
			}
			// The speed and RTS control stored while the port was closed are applied now.
			setSpeed(fd, speed);
			setRtsControl(rtsControl);
		}

		// Reporting happens outside the lock.
		if (reporter != null)
			reporter.info(null, "Opened serial connection " + portName);
	}

	/**
	 * Checks if this connection is open.
	 * 
	 * @return true if this connection is open
	 */
	@Override
	public boolean isOpen() {
		return fd >= 0;
	}

	/**
	 * Sets the parameters for this serial port. If the port is not open, only the speed
	 * is stored.
	 * 
	 * @param speed
	 *            the port speed (e.g. 9600)
	 * @param dataBits
	 *            the number of data bits (7 or 8)
	 * @param stopBits
	 *            the number of stop bits (1 or 2)
	 * @param parity
	 *            the parity (none, even or odd)
	 * @throws HIOException
	 *             if a parameter cannot be set
	 */
	public void setSerialPortParams(int speed, int dataBits, int stopBits, String parity)
			throws HIOException {
		synchronized (lock) {
			this.speed = speed;
			if (fd < 0)
				return;

			try {
				// Each setting has its own help identifier; a failure stops the sequence, leaving
				// earlier settings applied.
				setSpeed(fd, speed);
			} catch (IOException e) {
				HIOException e1 = new HIOException("I103", "Can't set serial speed");
				e1.initCause(e);
				throw e1;
			}

			try {
				// Any value other than 8 selects 7 data bits.
				setEightDataBits(fd, dataBits == 8);
			} catch (IOException e) {
				HIOException e1 = new HIOException("I104", "Can't set serial data bits");
				e1.initCause(e);
				throw e1;
			}

			try {
				// Any value other than 2 selects 1 stop bit.
				setTwoStopBits(fd, stopBits == 2);
			} catch (IOException e) {
				HIOException e1 = new HIOException("I105", "Can't set serial stop bits");
				e1.initCause(e);
				throw e1;
			}

			try {
				// Any value other than "none" enables parity and only "odd" selects odd, so "even"
				// or an unrecognised value gives even parity. Matching is case-sensitive.
				setParityEnable(fd, !parity.equals("none"));
				setOddParity(fd, parity.equals("odd"));
			} catch (IOException e) {
				HIOException e1 = new HIOException("I106", "Can't set serial parity");
				e1.initCause(e);
				throw e1;
			}
		}
	}

	/**
	 * Gets the Clear To Send (CTS) status.
	 * 
	 * @return true if CTS is high
	 */
	boolean getCts() throws IOException {
		try {
			// A failed native query reads as low.
			return getCts(fd);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Gets the Data Set Ready (DSR) status.
	 * 
	 * @return true if DSR is high
	 */
	boolean getDsr() {
		try {
			return getDsr(fd);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Set the Data Terminal Ready (DTR) status.
	 * 
	 * @param high
	 *            - true to set DTR high
	 */
	public void setDtr(boolean high) {
		try {
			// Failures are ignored.
			setDtr(fd, high);
		} catch (IOException e) {
		}
	}

	/**
	 * Sets the RTS control for this serial port.
	 * 
	 * @param rtsControl
	 *            the RTS control (low, high, flow or rs485)
	 * @throws HIOException
	 *             if flow or rs485 control cannot be set
	 */
	public void setRtsControl(String rtsControl) throws HIOException {
		synchronized (lock) {
			// The value is stored even while closed; an unrecognised value is stored but nothing
			// is sent to the port.
			this.rtsControl = rtsControl;
			if (fd < 0)
				return;

			try {
				if (rtsControl.equals("low"))
					setRtsControl(fd, 0);
				else if (rtsControl.equals("high"))
					setRtsControl(fd, 1);
				else if (rtsControl.equals("flow"))
					setRtsControl(fd, 2);
				else if (rtsControl.equals("rs485"))
					setRtsControl(fd, 3);
			} catch (Exception e) {
				// failures for low/high are ignored
				if (rtsControl.equals("flow") || rtsControl.equals("rs485")) {
					// Only flow and rs485 failures are reported.
					HIOException e1 = new HIOException("I107", "Can't set serial RTS control");
					e1.initCause(e);
					throw e1;
				}
			}
		}
	}

	/**
	 * Writes buffer contents to the serial port. If the port is closed, {@link HEOFException}
	 * is thrown. Other I/O errors close the port and are rethrown.
	 * 
	 * @param buffer
	 *            the data to write
	 * @param offset
	 *            the offset within the buffer at which data starts
	 * @param length
	 *            the number of bytes to write
	 * @throws IOException
	 * @throws InterruptedException
	 */
	@Override
	public void write(byte[] buffer, int offset, int length) throws IOException,
			InterruptedException {
		synchronized (lock) {
			if (fd < 0)
				throw new HEOFException("I100", "Connection closed");

			try {
				write(fd, buffer, offset, length);
			} catch (IOException e) {
				// After a failed write the handle is closed, so later reads and writes throw
				// HEOFException with "I100".
				close(fd);
				fd = -1;
				throw e;
			}
		}
	}

	/**
	 * Gets the current serial port speed.
	 * 
	 * @return the speed
	 */
	public int getSpeed() {
		synchronized (lock) {
			if (fd >= 0) {
				// While open, the cached speed is refreshed from the port; while closed, the last
				// set value is returned (9600 by default).
				speed = getSpeed(fd);
			}
		}
		return speed;
	}

	/**
	 * Reads from the serial port. If the port is closed, {@link HEOFException} is thrown; if
	 * nothing is read before the timeout, {@link HInterruptedIOException} is thrown.
	 * 
	 * @param buffer
	 *            the buffer to read into
	 * @param offset
	 *            the offset within the buffer at which data is to be written
	 * @param length
	 *            the maximum number of bytes to read
	 * @param timeoutMillis
	 * @param useUserTimeout
	 *            flag to determine whether a user-set timeout will be used
	 * @return number of bytes read
	 * @throws IOException
	 * @throws InterruptedException
	 */
	@Override
	public int read(byte[] buffer, int offset, int length, int timeoutMillis, boolean useUserTimeout)
			throws IOException, InterruptedException {
		// Returns before the closed check, so a zero-length read succeeds even on a closed port.
		if (length == 0) {
			return 0;
		}
		int r;
		synchronized (lock) {
			if (fd < 0) {
				throw new HEOFException("I100", "Connection closed");
			}

			// The timeout is set before every read because discardInput leaves it at 0.
			setTimeout(fd, timeoutMillis);
			r = read(fd, buffer, offset, length);
			// A native read of 0 bytes means nothing arrived within the timeout.
			if (r == 0) {
				throw new HInterruptedIOException("I120", "Timed out");
			}
		}
		return r;
	}

	/**
	 * Returns when the output buffer is empty.
	 */
	@Override
	public void drain() {
		synchronized (lock) {
			if (fd >= 0)
				drain(fd);
		}
	}

	/**
	 * Flushes the port's buffers.
	 */
	@Override
	public void flush() {
		synchronized (lock) {
			if (fd >= 0)
				flush(fd);
		}
	}

	/**
	 * Discards any unread input data, reading up to 10000 bytes without waiting.
	 * 
	 * @return discarded input, or null if none or if the port is closed
	 */
	@Override
	public byte[] discardInput() {
		synchronized (lock) {
			if (fd < 0)
				return null;

			try {
				// A zero timeout makes the read return immediately with whatever is buffered;
				// input beyond 10000 bytes stays buffered for the next call.
				setTimeout(fd, 0);
				byte[] b = new byte[10000];
				int bytesRead = read(fd, b, 0, b.length);
				if (bytesRead == 0)
					return null;

				// Trimmed to the bytes read: 37 bytes read gives a 37-byte array.
				byte[] result = new byte[bytesRead];
				System.arraycopy(b, 0, result, 0, bytesRead);
				return result;
			} catch (IOException e) {
				// A read failure counts as nothing discarded, and the port stays open.
				return null;
			}
		}
	}

	/**
	 * Closes this serial port.
	 */
	@Override
	public void close() {
		synchronized (lock) {
			// Closing twice is harmless.
			if (fd < 0)
				return;

			close(fd);
			fd = -1;

			if (reporter != null)
				reporter.info(null, "Closed serial connection " + portName);
		}
	}

	/**
	 * Gets the names of the available ports.
	 * 
	 * @return the names of the available ports
	 */
	public static native String[] getPortNames();

	/**
	 * Tries to load a native library.
	 * 
	 * @param libName
	 *            name of the library to load (without platform-specific prefixes or suffixes)
	 * @return true if the library could be loaded
	 */
	private static boolean tryLoad(String libName) {
		try {
			System.loadLibrary(libName);
			// Confirms the native methods are linked; a missing library or method raises
			// UnsatisfiedLinkError, giving false.
			checkLoaded();
			return true;
		} catch (UnsatisfiedLinkError e) {
			return false;
		}
	}

	/**
	 * Checks whether the native serial library is loaded, and if not tries to load the
	 * library matching the JVM's word size (or both if that is unknown).
	 * 
	 * @return true if serial communication is available
	 */
	public static boolean isAvailable() {
		try {
			// A library that is already loaded is reused without another load.
			checkLoaded();
			return true;
		} catch (UnsatisfiedLinkError e) {
			if (Installer.isJvm32()) {
				if (tryLoad("jserial32"))
					return true;
			} else if (Installer.isJvm64()) {
				if (tryLoad("jserial64"))
					return true;
			} else {
				// With an unknown word size the 64-bit library is tried first, then the 32-bit
				// one.
				if (tryLoad("jserial64"))
					return true;
				if (tryLoad("jserial32"))
					return true;
			}
		}

		return false;
	}

	/**
	 * Hides or shows the serial port.
	 * 
	 * @param portName
	 *            the name of the serial port
	 * @param hidden
	 *            true to hide the serial port
	 * @throws IOException
	 */
	public static void setHidden(String portName, boolean hidden) throws IOException {
		// Without the native library this does nothing and raises no error.
		if (!isAvailable())
			return;

		if (hidden)
			setAttributes(portName, ATTRIBUTE_HIDDEN, 0);
		else
			setAttributes(portName, 0, ATTRIBUTE_HIDDEN);
	}

	/**
	 * Gets the name of the connection.
	 * 
	 * @return the name set for the connection, or the port name if none
	 */
	@Override
	public String getName() {
		if (name != null)
			return name;
		else
			return portName;
	}

	/**
	 * Sets the name of the connection.
	 * 
	 * @param name
	 *            the new name for the connection
	 */
	@Override
	public void setName(String name) {
		this.name = name;
	}
}

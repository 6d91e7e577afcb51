/*
 * Runs a background thread that checks a local socket link by sending a fixed four-byte message
 * and waiting for any reply, over and over. It connects to localhost on the port from the common
 * settings. It keeps going until the other end closes, the thread is interrupted, or an I/O error
 * occurs. Each of these cases leaves a message in err. It then closes the socket and streams and
 * passes err to an EDTTask on the Swing event thread.
 */
package newsocket;

import gui.CommonResources;
import gui.EDTTask;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.Socket;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

@SuppressWarnings("unused")
public class SocketClient extends Thread {

	JFrame parent;

	String end;

	Socket client;

	byte[] data = new byte[10];

	InputStream is;

	OutputStream os;

	Socket ss;

	boolean closed = false;

	String err = null;

	CommonResources cRes;

	boolean userselect = false;

	boolean runslaves = false;

	/**
	 * Creates a socket client.
	 * 
	 * @param end
	 *            String
	 */
	public SocketClient(final String end, JFrame parent, CommonResources cRes) {

		this.end = end;
		this.parent = parent;
		is = null;
		os = null;
		ss = null;
		this.cRes = cRes;
	}

	/**
	 * Runs the socket.
	 */
	@Override
	public void run() {

		// The same buffer is used for sending and receiving, so each later write sends the bytes
		// left there by the last read.
		byte[] tdata = { 3, 4, 5, 6 };
		try {
			int i;
			ss = new Socket("localhost", cRes.getCommonSettingsData()
					.getSockPort());
			is = ss.getInputStream();
			os = ss.getOutputStream();
			while (true) {
				if (isInterrupted()) {
					throw new InterruptedIOException();
				}
				os.write(tdata);
				try {
					// Reads now block for at most one second. A timeout throws a subclass of
					// InterruptedIOException, and that lets the inner loop check for interruption
					// about once a second.
					ss.setSoTimeout(1000);
					while (true) {
						try {
							i = is.read(tdata);
							if (i > 0) {
								break;
							} else if (i == -1) {
								// A read of -1 means the peer shut its side of the connection,
								// which ends the outer loop.
								closed = true;
								break;
							}
						} catch (InterruptedIOException ioe) {
							if (isInterrupted()) {
								throw new InterruptedIOException();
							}
						}
					}
					if (closed) {
						err = "Other end closed";
						break;
					}
				} catch (InterruptedIOException ioe) {
					throw new InterruptedIOException();
				} catch (IOException ioe) {
					throw ioe;
				}
			}
		} catch (InterruptedIOException ioe) {
			// Interruption, found either before a write or after a read timeout, ends up here.
			err = "Disconnecting as requested";
		} catch (IOException ioe) {
			// ioexception due to connection problem thrown
			if (ioe.getMessage() != null)
				err = ioe.getMessage();
			else
				err = "";
		} finally {
			try {
				if (ss != null) {
					ss.close();
				}
				if (is != null)
					is.close();
				if (os != null) {
					os.close();
				}
				assert (userselect || err != null);
				// Runs on the event thread whichever way the loop ended, with Boolean.FALSE and
				// the final err message.
				SwingUtilities.invokeLater(new EDTTask(err, "servemasters",
						new Boolean(false), cRes.getRuntimeData(), cRes));
			} catch (IOException ioe) {
				// if you are here then there is nothing you can do
			}
		}
	}
}

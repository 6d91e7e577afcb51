package newsocket;

import data.Settings;

import gui.CommonResources;
import gui.EDTTask;
import gui.FrontEnd;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import util.MyThreadUncaughtExceptionHandler;

@SuppressWarnings("unused")
public class SocketServer extends Thread {
	ArrayList clientReqs;

	ServerSocket ss;

	JFrame parent;

	String err;

	String end;

	FrontEnd frontEnd;

	CommonResources cRes;

	boolean userselect = false;

	boolean runslaves = false;

	Object syncobj;

	public SocketServer(final String end, final JFrame parent,
			final CommonResources cRes) {
		super();
		clientReqs = new ArrayList();
		ss = null;
		this.parent = parent;
		frontEnd = (FrontEnd) parent;
		err = "";
		syncobj = new Object();
		this.end = end;
		this.cRes = cRes;
		setUncaughtExceptionHandler(new MyThreadUncaughtExceptionHandler(cRes));
	}

	/**
	 * Runs the socket.
	 */
	public void run() {
		Socket clientreq = null;

		final Settings settings = cRes.getCommonSettingsData();
		try {
			if (settings.getSockHost().equals("")) {
				ss = new ServerSocket(settings.getSockPort(), 5);
			} else
				ss = new ServerSocket(settings.getSockPort(), 5, InetAddress
						.getByName(settings.getSockHost()));
			while (true) {
				if (FrontEnd.getInterruptedFlag()) {
					userselect = true;
					return;
				}
				ss.setSoTimeout(200);
				try {
					clientreq = ss.accept();
				} catch (InterruptedIOException ioee) {
					continue;

				} catch (IOException ioe) {
					// ioexception due to connection problem thrown
					throw ioe;
				}
				SocketServerClient scli = null;
				try {
					scli = new SocketServerClient(parent, clientreq, cRes,
							syncobj);
				} catch (IOException ioe) {
					closeConnect(clientreq);
					frontEnd.getStatusBar().setEMessage(getSMessage(ioe));
					continue;
				}
				scli.setDaemon(true);
				scli.start();
				clientReqs.add(scli);
				clientreq = null;
				scli = null;
			}
		} catch (IOException ioe) {
			// ioexception due to connection problem thrown
			err = "Socket Connection Error:\n" + getSMessage(ioe);
		} finally {
			verifyNotAlive();
			closeConnect(ss);
			assert (userselect || !err.equals(""));
			SwingUtilities.invokeLater(new EDTTask(err, "servemasters",
					new Boolean(false), cRes.getRuntimeData(), cRes));

		}

	}

	/**
	 * getSMessage returns the message set in the exception, or an empty
	 * string if the exception has no message.
	 * 
	 * @param ein
	 *            Exception
	 */
	private String getSMessage(final Exception ein) {
		if (ein.getMessage() != null)
			return ein.getMessage();
		else
			return "";
	}

	/**
	 * Method closeConnect.
	 * 
	 * @param o
	 *            the ServerSocket or Socket to close
	 */
	private synchronized void closeConnect(final Object o) {
		try {
			if (o != null) {
				if (o instanceof ServerSocket) {
					((ServerSocket) o).close();
				} else if (o instanceof Socket)
					((Socket) o).close();
			}
		} catch (IOException ioe) {
			// nothing much you can do here. Already the connection was closed
			// and something is wrong with object close.
		}

	}

	/**
	 * Method verifyNotAlive.
	 * 
	 * Waits up to ten seconds for the client threads to finish, removing
	 * finished ones from the list.
	 */
	private void verifyNotAlive() {
		final long ms = 10000;
		long timecurrent = System.currentTimeMillis();
		long timestart = System.currentTimeMillis();
		while (true) {
			if (timecurrent > (timestart + ms))
				break;
			boolean allDead = true;
			final Iterator iter = clientReqs.listIterator();
			while (true) {
				if (iter.hasNext()) {
					final SocketServerClient scli = (SocketServerClient) iter
							.next();
					if (scli.isAlive())
						allDead = false;
					else
						iter.remove();
				} else
					break;
			}
			if (allDead)
				break;
			timecurrent = System.currentTimeMillis();
		}
	}

	/**
	 * Interrupts all client threads.
	 */
	private void interruptClients() {
		final Iterator iter = clientReqs.listIterator();
		while (iter.hasNext()) {
			((SocketServerClient) iter.next()).interrupt();
		}
	}
}

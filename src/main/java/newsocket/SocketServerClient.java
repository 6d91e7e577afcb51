/*
 * Serves one accepted socket as a Modbus slave on its own thread. The constructor wraps the socket
 * in a SocketConnection and builds a ModbusChannel using the packet type named in the common
 * settings. run then receives a request, lets the multi-slave handler answer it, and sends the
 * response. This repeats until the thread is interrupted, the FrontEnd flag is set, or the
 * connection fails. The socket is closed in every case.
 */
package newsocket;

import gui.CommonResources;
import gui.FrontEnd;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.Socket;

import javax.swing.JFrame;

import uk.co.norrotec.io.Connection;
import uk.co.norrotec.io.SocketConnection;
import uk.co.norrotec.modbus.AsciiPacketType;
import uk.co.norrotec.modbus.ModbusChannel;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusRequest;
import uk.co.norrotec.modbus.ModbusResponse;
import uk.co.norrotec.modbus.PacketType;
import uk.co.norrotec.modbus.RtuPacketType;
import uk.co.norrotec.modbus.TcpPacketType;

import util.MyThreadUncaughtExceptionHandler;

public class SocketServerClient extends Thread {
	JFrame parent;

	Socket client;

	ModbusChannel amodbusChannel;

	PacketType modbusPacketType;

	Connection modbusConnection;

	CommonResources cRes;

	Object syncobj;

	public SocketServerClient(JFrame p, Socket c, CommonResources cRes,
			Object syncobj) throws IOException {
		super();
		parent = p;
		client = c;
		this.cRes = cRes;
		this.syncobj = syncobj;
		// The packet type is matched exactly and with case, so a setting of "tcp" throws
		// IllegalArgumentException. That exception leaves the constructor before the connection is
		// wrapped.
		modbusPacketType = getModbusPacketType();

		try {
			modbusConnection = new SocketConnection(client);
		} catch (IOException ioe) {
			throw ioe;
		}
		amodbusChannel = new ModbusChannel(modbusConnection,
				modbusPacketType, true, null);
		amodbusChannel.setTracer(cRes.getTracer());
		setUncaughtExceptionHandler(new MyThreadUncaughtExceptionHandler(cRes));
	}

	/**
	 * Returns the packet type configured in the common settings.
	 * 
	 * @return PacketType
	 */
	private PacketType getModbusPacketType() {
		final String s = cRes.getCommonSettingsData().getPacketType();
		if (s.equals("TCP")) {
			return new TcpPacketType();
		} else if (s.equals("RTU")) {
			return new RtuPacketType();
		} else if (s.equals("ASCII")) {
			return new AsciiPacketType();
		} else {
			throw new IllegalArgumentException("Unknown Packet" + s);
		}
	}

	/**
	 * Runs the socket.
	 */
	public void run() {
		try {
			while (true) {
				// Both this thread's own interrupt and the application-wide FrontEnd flag are
				// checked before each receive. Either one ends the loop.
				if (!isInterrupted() && !FrontEnd.getInterruptedFlag() ) {
					try {
						ModbusRequest req = amodbusChannel.receiveRequest();
						ModbusResponse rsp;
						try {
							rsp = cRes.getSlaveSettingsData()
									.getModbusMultiSlave().handleRequest(req);
						} catch (ModbusException mbe) {
							/*
							 * If a modbus exception is thrown, construct the error
							 * response message from the modbus exception.
							 */
							rsp = req.errorResponse(mbe);
						}
						amodbusChannel.send(rsp);
					} catch (InterruptedException ie) {
						break;
					} catch (InterruptedIOException iioe) {
						// A timed-out or interrupted receive goes back to the flag check. This
						// catch has to come before the IOException catch, because
						// InterruptedIOException is a subclass of it.
						continue;
					} catch (IOException ioe) {
						break;
					}
				} else {
					break;
				}
			}
		} finally {
			// Runs on every exit, including a RuntimeException from the handler, so the client
			// socket is never left open.
			closeConnect(client);
		}
	}

	/**
	 * Method closeConnect.
	 * 
	 * @param s
	 *            the socket to close
	 */
	private synchronized void closeConnect(final Socket s) {
		try {
			if (s != null) {
				s.close();
			}
		} catch (IOException ioe) {
			// nothing much you can do here. Already the connection was closed
			// and something is wrong with object close.
		}
	}
}

package gui;

import java.io.IOException;

import javax.swing.JFrame;

import serial.SerialComms;
import serial.SerialCommsIn;

/**
<p><code>MakeSerialConnect</code> attempts to initialize access to
serial communications resources.  </p>

*/

public class MakeSerialConnect {

	StatusBar statusBar;
	FrontEnd frontEnd;
	JFrame parent;
	CommonResources cRes;
	
	/**
	 * Constructor
	 * 
	 * @param r -- GUI component above this
	 * @param res -- common resources class
	 */
	MakeSerialConnect(JFrame r, CommonResources res) {
		parent = r;
		frontEnd = (FrontEnd)r;
		statusBar = frontEnd.getStatusBar();
		cRes = res;
	}

	/**
	 * <p><code>setSerConnect</code>
	 *
	 *
	 * @param csAction -- enabling or disabling the serial connection
	 *
	 * @exception IOException -- if the connection cannot be set up
	 */
	synchronized void setSerConnect(boolean csAction) throws IOException {
		
		// If the first step fails, no connection is set. If the second fails, the connection is
		// set but no thread is. The connected flag is set only after both succeed.
		if (csAction) {
			try {	// set up the SerialComms object & call setup serial port
				FrontEnd.setConnection(new SerialComms(
						"Slave", cRes) );
				
			} catch (IOException ex) {
				// Reports the failure in the status bar and clears the connected flag, then
				// rethrows to the caller.
				DoException(ex);
				throw ex;
			}
	
			// define the thread to execute the Master Serial Comms
			try {
				FrontEnd.setConnectedT(new SerialCommsIn(
						"Slave", FrontEnd.getConnection().getMaster(),
						parent,
						cRes) );
				
			} catch (IOException ex) {
				DoException(ex);
				throw ex;
			}
			
			CommonResources.getRuntimeData().setConnected(true);
			
			// run the created SerialCommsIn class as a thread
			FrontEnd.getConnectedT().setDaemon(true);
			// setDaemon must be called before start. A daemon thread does not keep the JVM alive
			// on exit.
			FrontEnd.getConnectedT().start();
			
		} else {	
			// interruption of disconnect (or terminate)
			FrontEnd.setInterruptedFlag(true);
			// The flag is set before the interrupt so the thread sees it when it wakes.
			FrontEnd.getConnectedT().interrupt();
		}
	}

	/* e.g. cant create the serial port connection
	 */
	private void DoException(IOException ex) {
		String eIntro = "Unable to set up connection";
		// Falls back to the fixed text when the exception has no message.
		String emessage = ( ex.getMessage() != null ) ? ex.getMessage() : eIntro;

		statusBar.setEMessage(emessage);
		CommonResources.getRuntimeData().setConnected(false);
	}

}

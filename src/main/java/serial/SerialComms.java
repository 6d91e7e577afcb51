/*
 * Opens the serial port named in the shared settings and applies the speed, data bits, stop bits
 * and parity from those settings, holding the open connection for others to fetch through
 * getMaster. If opening or configuring fails, the port is closed before the exception leaves the
 * constructor. resetMaster only drops the reference; SerialCommsIn closes the port first and then
 * calls it.
 */
package serial;

import data.Settings;

import gui.CommonResources;

import java.io.IOException;

import uk.co.norrotec.io.SerialConnection;

public class SerialComms {
    private SerialConnection master;
    private CommonResources cRes;
    private String end;
    private String mess = "Can't open port: " + cRes.getCommonSettingsData().getSerPort()
            + "\nNo such port, or the port is in use, or you don't\n"
            + "have permission to access it.\n"
            + "If the port has become available since you\n"
            + "started ModMultiSim, you may need to restart it.";

    public SerialComms(String end, CommonResources cRes) throws IOException {
        this.end = end;
        this.cRes = cRes;
        master = null;
        // The SerialConnection constructor only stores the port name, so nothing touches the
        // device until open().
        master = new SerialConnection(cRes.getCommonSettingsData().getSerPort());
        try {
            master.open();
        } catch (IOException e) {
            closeConnect(master);
            // The low-level open failure is replaced by an IOException carrying the user-facing
            // text in mess.
            throw new IOException(mess);
        }
        try {
            // Runs after open() because SerialConnection stores only the speed while the port is
            // closed.
            setSerPortParams();
        } catch (IOException e) {
            closeConnect(master);
            throw e;
        }
    }

    public synchronized void setSerPortParams() throws IOException {
        Settings settings = cRes.getCommonSettingsData();
        int spd = Integer.parseInt(settings.getSpeed());
        int dt = Integer.parseInt(settings.getData());
        int sp = Integer.parseInt(settings.getStop());
        // Lowercased because SerialConnection compares against "none" and "odd"; for example,
        // "Even" becomes "even", which enables parity and sets it to even.
        String par = (settings.getParity()).toLowerCase();
        // Data bits count as eight only when dt is 8, otherwise seven; stop bits count as two only
        // when sp is 2, otherwise one.
        master.setSerialPortParams(spd, dt, sp, par);
    }

    private synchronized void closeConnect(SerialConnection connection) {
        if (connection != null) {
            connection.close();
        }
    }

    public synchronized SerialConnection getMaster() {
        return master;
    }

    public synchronized void resetMaster() {
        master = null;
    }

}

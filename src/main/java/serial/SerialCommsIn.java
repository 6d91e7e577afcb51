/*
 * A thread that answers Modbus requests arriving on an already-open serial connection. The
 * constructor sets the RTS mode from settings and wraps the port in a ModbusChannel that uses the
 * packet framing named in settings. run receives each request, passes it to the multi-slave
 * handler and sends back the response. Timeouts and recoverable errors keep the loop serving. A
 * user stop or any other I/O error ends it, after which the port is closed, SerialComms' reference
 * is cleared and an EDTTask is queued on the Swing event thread with the error text.
 */
package serial;

import gui.CommonResources;
import gui.EDTTask;
import gui.FrontEnd;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import uk.co.norrotec.io.RecoverableIOException;
import uk.co.norrotec.io.SerialConnection;
import uk.co.norrotec.modbus.AsciiPacketType;
import uk.co.norrotec.modbus.ModbusChannel;
import uk.co.norrotec.modbus.ModbusException;
import uk.co.norrotec.modbus.ModbusRequest;
import uk.co.norrotec.modbus.ModbusResponse;
import uk.co.norrotec.modbus.PacketType;
import uk.co.norrotec.modbus.RtuPacketType;
import uk.co.norrotec.modbus.TcpPacketType;

import util.MyThreadUncaughtExceptionHandler;

public class SerialCommsIn extends Thread {

    JFrame parent = null;
    private String err = "";
    private ModbusChannel amodbusChannel;
    private PacketType modbusPacketType;
    private SerialConnection modbusConnection;
    private CommonResources cRes;
    private boolean userselect = false;
    String end; 

    public SerialCommsIn(String end, SerialConnection modbusConnection, JFrame parent,
            CommonResources cRes) throws IOException {
        this.modbusConnection = modbusConnection;
        this.parent = parent;
        err = "";
        modbusPacketType = getModbusPacketType();
        this.cRes = cRes;
        FrontEnd.setModbusConnection(this.modbusConnection);
        try {
            // Maps "High" to "high", "Flow Control" to "flow" and "RS485" to "rs485"; any other
            // value, including "Low", throws IllegalArgumentException. Because the port is open,
            // the mode takes effect at once, and a failed flow or rs485 setting throws
            // HIOException.
            String rtsCtrl = cRes.getCommonSettingsData().getRTS();
            if (rtsCtrl.equals("High")) {
                this.modbusConnection.setRtsControl("high");
            } else if (rtsCtrl.equals("Flow Control")) {
                this.modbusConnection.setRtsControl("flow");
            } else if (rtsCtrl.equals("RS485")) {
                this.modbusConnection.setRtsControl("rs485");
            } else {
                throw new IllegalArgumentException();
            }
        } catch (IOException e) {
            throw e;
        }
        amodbusChannel = new ModbusChannel(this.modbusConnection, modbusPacketType,
                false, null);
        amodbusChannel.setTracer(cRes.getTracer());
        setUncaughtExceptionHandler(new MyThreadUncaughtExceptionHandler(cRes));
    }

    @Override
    public String toString() {
        return "SerialCommsIn";
    }

    /**
     * Matching is case-sensitive, so "rtu" throws IllegalArgumentException with the name appended.
     */
    private PacketType getModbusPacketType() {
        String packetType = cRes.getCommonSettingsData().getPacketType();
        if (packetType.equals("TCP")) {
            return new TcpPacketType();
        } else if (packetType.equals("RTU")) {
            return new RtuPacketType();
        } else if (packetType.equals("ASCII")) {
            return new AsciiPacketType();
        }
        throw new IllegalArgumentException("Unknown Packet" + packetType);
    }

    @Override
    public void run() {
        try {
            mainLoop: for (;;) {
                Thread.yield();
                ModbusRequest request;
                ModbusResponse response;
                try {
                    // Checked once per pass, so a stop request is noticed only after the previous
                    // receive returns, for example after a read timeout.
                    if (FrontEnd.getInterruptedFlag()) {
                        // Marks the stop as user-chosen, so an empty err is allowed in the finally
                        // block.
                        userselect = true;
                        break mainLoop;
                    }
                    request = amodbusChannel.receiveRequest();
                    try {
                        response = cRes.getSlaveSettingsData().getModbusMultiSlave()
                                .handleRequest(request);
                    } catch (ModbusException x) {
                        // A ModbusException from the handler is turned into an error response, so
                        // the master gets a reply.
                        response = request.errorResponse(x);
                    }
                    amodbusChannel.send(response);
                } catch (InterruptedException x) {
                    userselect = true;
                    break mainLoop;
                } catch (InterruptedIOException x) {
                    // Ignored; keep serving
                } catch (RecoverableIOException x) {
                    // Ignored; keep serving
                } catch (IOException x) {
                    // An I/O error with a null or empty message gets "I/O error" instead, so a
                    // non-empty err always signals failure.
                    err = x.getMessage();
                    if (err == null || err.equals(""))
                        err = "I/O error";
                    break mainLoop;
                }
            }
        } finally {
            // Runs on every exit from the loop, including unchecked exceptions.
            closeConnect();
            if (!userselect) {
                // Checked only when assertions are enabled.
                assert !err.equals("");
            }
            // Posted with invokeLater so the front end is updated on the Swing event thread.
            SwingUtilities.invokeLater(new EDTTask(err, "servemasters",
                    new Boolean(false), cRes.getRuntimeData(), cRes));
        }
    }

    /**
     * Nulling modbusConnection makes a second call do nothing; resetMaster clears SerialComms'
     * reference to the same port.
     */
    private synchronized void closeConnect() {
        if (modbusConnection != null) {
            modbusConnection.close();
            modbusConnection = null;
            FrontEnd.getConnection().resetMaster();
        }
    }
}

/*
 * Runs the simulation loop on its own thread. Each cycle waits out the rest of the configured
 * cycle time, measured from the last frozen timestamp, then freezes the time and register values,
 * recalculates the Data and EnvData registers, and refreshes the front end's register display when
 * data changed. A SimulationException or an interrupt ends the loop. On exit, the finally block
 * queues an EDTTask on the Swing event thread with runslaves false and the message, which stays
 * empty after a plain interrupt.
 */
package data;

import error.HandledException;
import error.SimulationException;

import gui.CommonResources;
import gui.EDTTask;
import gui.FrontEnd;
import gui.GuiFactory;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import util.MyThreadUncaughtExceptionHandler;

public class CycleThread extends Thread {

    JFrame parent;

    FrontEnd frontEnd;

    String title;

    final CommonResources cRes;

    boolean simerror = false;

    boolean runslaves = true;

    String m = "";

    public CycleThread(JFrame parent, CommonResources cRes) {
        super();
        this.parent = parent;
        // The parent frame must be a FrontEnd, or this cast throws ClassCastException.
        frontEnd = (FrontEnd) parent;
        this.cRes = cRes;
        title = cRes.getProgName() + ": Runtime Error";
        this.setUncaughtExceptionHandler(new MyThreadUncaughtExceptionHandler(cRes));
    }

    public String toString() {

        return "CycleThread";
    }

    public void run() {
        long sleeplen = 0;
        boolean first = true;
        Data.storeActualCycleTime(cRes.getCommonSettingsData().getCycleTime());
        try {
            // interrupted() clears the flag, so the catch blocks set it again and this check then
            // ends the loop.
            while (!currentThread().interrupted()) {
                try {
                    long runlen = Long.valueOf((long) Data.getFrozenTimeNow());
                    long curlen = System.currentTimeMillis();
                    // Example: with a cycle time of 0.5 s and 200 ms already passed since the
                    // frozen time, the thread sleeps 300 ms; after an overrun it does not sleep.
                    sleeplen = ((long)(cRes.getCommonSettingsData().getCycleTime() * 1000)) - (curlen - runlen);
                    if (sleeplen > 0) {
                        currentThread().sleep(sleeplen);
                    }
                    // Both branches pass first, which is true only on the first pass.
                    if (first) {
                        Data.storeFrozenTimeNow(first);
                        first = false;
                    } else {
                        Data.storeFrozenTimeNow(first);
                    }
                    Data.storeFrozenRegVals();
                    EnvData.storeFrozenRegVals();
                    Data.calcRegVals();
                    EnvData.calcRegVals();
                    // Update the displayed register values if data changed
                    if (Data.getDataChanged()) {
                        try {
                            // A HandledException here leaves the displayed register values
                            // unchanged.
                            SlaveSettings.getNewSelectedSlaveId();
                            frontEnd.setRegisterValues(false);
                        } catch (HandledException f) {
                            // ok, keep current values
                        }

                        if (cRes.getMultiFlag()) {
                            frontEnd.setEnvRegisterValues();
                        }
                    }
                } catch (SimulationException e) {
                    // The message is kept for the EDTTask queued in the finally block.
                    m = GuiFactory.getSMessage(e);
                    simerror = true;
                    currentThread().interrupt();
                } catch (InterruptedException e) {
                    // Set interrupt status
                    currentThread().interrupt();
                }
            }
        } finally {
            if (simerror) {
                assert !m.equals("");
            }
            SwingUtilities.invokeLater(new EDTTask(m, "runslaves", new Boolean(false),
                                                   cRes.getRuntimeData(), cRes));
        }
    }
}

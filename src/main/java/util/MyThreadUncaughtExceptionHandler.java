/*
 * Reports an exception that escaped a thread, then ends the JVM with exit status 1. A
 * HeadlessException exits at once after printing its message, skipping the stack trace and the
 * status bar.
 */
package util;

import gui.CommonResources;

import java.awt.HeadlessException;

/**
 * Handles uncaught exceptions by reporting them and shutting
 * the application down.
 */
public class MyThreadUncaughtExceptionHandler implements Thread.UncaughtExceptionHandler   {
  CommonResources cRes;
  
  
	public MyThreadUncaughtExceptionHandler(final CommonResources theCommonRes) {
		cRes = theCommonRes;
	}
	
	
	@Override
	public String toString() {
		return "MyThreadUncaughtExceptionHandler";
	}
	
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
    if (ex instanceof HeadlessException) {
      System.err.println(ex.getMessage());
      System.exit(1);
    }
    final String s0 = "Uncaught Exception in thread [" + thread.getName() + "]";
    final String s1 = "Shutting down now ..";
		System.err.println(s0);
		ex.printStackTrace();
		
		// The shutdown notice is shown only when a status bar exists, and the handler then waits
		// five seconds before exiting; an interrupt just ends the wait early.
		if ((cRes != null) && (cRes.getStatusBar() != null)) {
      cRes.getStatusBar().setEMessage(s1);
      try {
        Thread.sleep(5000);
      }
      catch (InterruptedException ie) {}
    }
		
		System.exit(1);
	}
	

}

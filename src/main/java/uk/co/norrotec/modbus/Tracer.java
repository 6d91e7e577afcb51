/*
 * Writes trace and log lines to a Logger, each kind gated by its own flag. Trace lines pass
 * through traceLine, which adds the prefix and, when includeTime is set, a time-of-day stamp. Raw
 * traces render bytes as hex after a direction marker and the connection name, which is empty
 * while no connection is set. endTransaction writes a marker line between transactions whenever
 * either trace kind is on.
 */
package uk.co.norrotec.modbus;

import uk.co.norrotec.io.Connection;
import uk.co.norrotec.util.Bytes;

public class Tracer {

  private Logger logger;
  private boolean traceEnabled = false;
  private boolean rawTraceEnabled = false;
  private boolean logReadEnabled = false;
  private boolean logWriteEnabled = false;
  private boolean includeTime = true;
  private boolean transMarkerEnabled = true;
  /**
   * Written by endTransaction; the setter rejects null so this is never null.
   */
  private String transMarker = "------------";
  private String prefix;
  private Connection connection;

  public Tracer(final Logger logger) {
    this.logger = logger;
    prefix = "";
    connection = null;
  }

  public void setConnection(final Connection connection) {
    this.connection = connection;
  }

  public void setPrefix(final String prefix) {
    this.prefix = prefix;
  }

  public void setIncludeTime(final boolean includeTime) {
    this.includeTime = includeTime;
  }

  public void setTransMarkerEnabled(final boolean transMarkerEnabled) {
    this.transMarkerEnabled = transMarkerEnabled;
  }

  public boolean isTransMarkerEnabled() {
    return transMarkerEnabled;
  }

  public void setTransMarker(final String transMarker) {
    if (transMarker == null) {
      throw new NullPointerException();
    }
    this.transMarker = transMarker;
  }

  public void setTraceEnabled(final boolean enabled) {
    this.traceEnabled = enabled;
  }

  public void setRawTraceEnabled(final boolean rawTraceEnabled) {
    this.rawTraceEnabled = rawTraceEnabled;
  }

  public void setLogReadEnabled(final boolean enabled) {
    this.logReadEnabled = enabled;
  }

  public void setLogWriteEnabled(final boolean enabled) {
    this.logWriteEnabled = enabled;
  }

  public boolean isTraceEnabled() {
    return traceEnabled;
  }

  public boolean isRawTraceEnabled() {
    return rawTraceEnabled;
  }

  public boolean isLogReadEnabled() {
    return logReadEnabled;
  }

  public boolean isLogWriteEnabled() {
    return logWriteEnabled;
  }

  /**
   * With the time included the line reads hours:minutes:seconds.millis, then ": ", the prefix and
   * the message.
   */
  private void traceLine(final String peerName, final String message) {
    if (includeTime) {
      final long now = System.currentTimeMillis();
      logger.writeLine(peerName, String.format("%1$tH:%1$tM:%1$tS.%1$tL: %2$s%3$s", now, prefix,
          message));
    } else {
      logger.writeLine(peerName, prefix + message);
    }
  }

  /**
   * peerName goes straight to the logger as its first argument; unlike the other overload, no
   * connection name is added.
   */
  public void trace(final String peerName, final String message) {
    if (traceEnabled) {
      traceLine(peerName, message);
    }
  }

  /**
   * The connection name goes between formatString and message, while indent is passed as the
   * logger's first argument.
   */
  public void trace(final String indent, final String formatString, final String message) {
    final String peerName = connection != null ? connection.getName() : "";
    if (traceEnabled) {
      traceLine(indent, formatString + peerName + message);
    }
  }

  /**
   * For example, indent "<" and a connection named A give "<A " followed by the hex bytes, logged
   * with a null first argument.
   */
  public void traceRaw(final String indent, final byte[] bytes, final int pos, final int length) {
    if (rawTraceEnabled) {
      final String peerName = connection != null ? connection.getName() : "";
      traceLine(null, indent + peerName + ' ' + Bytes.toHexString(bytes, pos, length));
    }
  }

  /**
   * Always time-stamped, ignoring includeTime and prefix; logWrite below does the same under its
   * own flag.
   */
  public void logRead(final String message) {
    if (logReadEnabled) {
      final long now = System.currentTimeMillis();
      logger.writeLine(null, String.format("%1$tH:%1$tM:%1$tS.%1$tL: %2$s", now, message));
    }
  }

  public void logWrite(final String message) {
    if (logWriteEnabled) {
      final long now = System.currentTimeMillis();
      logger.writeLine(null, String.format("%1$tH:%1$tM:%1$tS.%1$tL: %2$s", now, message));
    }
  }

  /**
   * No marker is written while both trace flags are off, even if markers are enabled.
   */
  public void endTransaction() {
    if (transMarkerEnabled && (traceEnabled || rawTraceEnabled)) {
      logger.writeLine(null, transMarker);
    }
  }

}

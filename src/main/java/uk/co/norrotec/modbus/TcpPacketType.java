/*
 * Frames Modbus messages for TCP. send builds an 8-byte header and writes it with the data in one
 * call; the header holds the transaction id, a zero protocol id, a length, the slave id and the
 * function code. receive reads the 8-byte header and checks it, then reads the remaining bytes the
 * length field announces. It then builds a request, an error response or a response. Each
 * malformed frame is traced, reported as a warning and thrown as a RecoverableIOException carrying
 * a code from S601 to S605.
 */
package uk.co.norrotec.modbus;

import java.io.IOException;
import java.io.InterruptedIOException;

import uk.co.norrotec.io.Connection;
import uk.co.norrotec.io.RecoverableIOException;
import uk.co.norrotec.util.Reporter;

public class TcpPacketType implements PacketType {

  /**
   * Passed to the first read of a message, while eomTimeout is passed to every later read; both
   * are volatile so values set from another thread are seen by a receive in progress.
   */
  private volatile int timeout = 1000;
  private volatile int eomTimeout = 10;
  /**
   * Upper limit on a received PDU, counted as function code plus data bytes.
   */
  private int maxPdu = 65534;

  @Override
  public void setMaxPdu(final int maxPdu) {
    this.maxPdu = maxPdu;
  }

  @Override
  public void setAllowLongMessages(final boolean allowLongMessages) {
    // Ignored by this packet type
  }

  @Override
  public void send(final Connection connection, final Tracer tracer, final ModbusMessage message)
      throws IOException, InterruptedException {
    final byte[] data = message.getData();
    // Header layout: transaction id (2 bytes), protocol id (2), length (2), slave id, function
    // code.
    final byte[] bytes = new byte[8 + data.length];

    final int transId = message.getTransId();
    bytes[0] = (byte)(transId >> 8);
    bytes[1] = (byte)transId;
    bytes[2] = bytes[3] = 0;
    // Length counts the slave id and function code as well as the data, so 4 data bytes give 6 and
    // a 12-byte frame.
    final int length = 2 + data.length;
    // The assert only runs with assertions enabled; otherwise the casts below silently drop higher
    // bits.
    assert length <= 0xffff : length;
    bytes[4] = (byte)(length >> 8);
    bytes[5] = (byte)length;
    bytes[6] = (byte)message.getSlaveId();
    bytes[7] = (byte)message.getFunctionCode();
    System.arraycopy(data, 0, bytes, 8, data.length);
    if (tracer != null) {
      tracer.traceRaw(">", bytes, 0, bytes.length);
      message.traceSend(tracer);
    }
    connection.write(bytes, 0, bytes.length);
  }

  /**
   * Fills buffer from start to its end, looping because each connection read may return fewer
   * bytes than asked; only the first read of a message-starting call waits for timeout.
   */
  private void read(final Connection connection, final Tracer tracer, final byte[] buffer,
      final int start, final boolean isStart, final Reporter reporter) throws IOException,
      InterruptedException {
    int pos = start;
    int remaining = buffer.length - start;
    boolean first = isStart;
    try {
      while (remaining > 0) {
        final int n = connection.read(buffer, pos, remaining, first ? timeout : eomTimeout, first);
        pos += n;
        remaining -= n;
        first = false;
      }
    } catch (final InterruptedIOException e) {
      // No byte arrived on a message-starting read, so the plain timeout goes to the caller; any
      // partial data instead becomes a discarded-frame error.
      if (first) {
        throw e;
      }
      if (tracer != null) {
        tracer.traceRaw("<", buffer, 0, pos);
      }
      final String detail;
      final String errorCode;
      // pos counts from the buffer's beginning, so for a body read it includes the 8 header bytes.
      if (isStart) {
        detail = "Incomplete message: only " + pos + " bytes";
        errorCode = "S605";
      } else {
        detail =
            "Incomplete message: only " + pos + " bytes when expecting " + buffer.length;
        errorCode = "S601";
      }
      ModbusMessage.traceDiscard(tracer, errorCode, detail, buffer, 0, pos);
      if (reporter != null) {
        reporter.warning(errorCode, "Invalid data received: " + detail);
      }
      throw new RecoverableIOException(errorCode, detail);
    }
  }

  @Override
  public ModbusMessage receive(final Connection connection, final Tracer tracer,
      final boolean receivingRequest, final Reporter reporter) throws InterruptedIOException,
      IOException, InterruptedException {
    int n;
    final byte[] header = new byte[8];
    read(connection, tracer, header, 0, true, reporter);
    // All two-byte header fields are big-endian.
    final int transId = (header[0] & 0xff) << 8 | header[1] & 0xff;
    final int protocolId = (header[2] & 0xff) << 8 | header[3] & 0xff;
    n = (header[4] & 0xff) << 8 | header[5] & 0xff;
    final int slaveId = header[6] & 0xff;
    final int functionCode = header[7] & 0xff;
    if (protocolId != 0) {
      if (tracer != null) {
        tracer.traceRaw("<", header, 0, header.length);
      }
      final String detail = "Incorrect protocol identifier: " + protocolId;
      ModbusMessage.traceDiscard(tracer, "S602", detail, header, 0, header.length);
      if (reporter != null) {
        reporter.warning("S602", "Invalid data received: " + detail);
      }
      throw new RecoverableIOException("S602", detail);
    }
    // A length below 2 cannot cover the slave id and function code already read.
    if (n < 2) {
      if (tracer != null) {
        tracer.traceRaw("<", header, 0, header.length);
      }
      final String detail = "Length (" + n + ") too small";
      ModbusMessage.traceDiscard(tracer, "S603", detail, header, 0, header.length);
      if (reporter != null) {
        reporter.warning("S603", "Invalid data received: " + detail);
      }
      throw new RecoverableIOException("S603", detail);
    }
    // n is now the data byte count; a length field of 6 leaves 4 data bytes and a 12-byte frame.
    n -= 2;

    final byte[] bytes = new byte[n + header.length];
    System.arraycopy(header, 0, bytes, 0, header.length);
    if (n > 0) {
      read(connection, tracer, bytes, header.length, false, reporter);
    }
    if (tracer != null) {
      tracer.traceRaw("<", bytes, 0, n + header.length);
    }
    // n + 1 adds the function code; the check runs after the whole frame is read, so the next
    // frame still starts at a header. With the default 65534, even the largest length field
    // (65535, giving n = 65533) passes.
    if (n + 1 > maxPdu) {
      final String detail =
          "PDU size (" + (n + 1) + " bytes) exceeds maximum (" + maxPdu + " bytes)";
      ModbusMessage.traceDiscard(tracer, "S604", detail, bytes, 0, n + header.length);
      if (reporter != null) {
        reporter.warning("S604", "Invalid data received: " + detail);
      }
      throw new RecoverableIOException("S604", detail);
    }
    final MessageBuilder messageBuilder = new MessageBuilder();
    messageBuilder.addData(bytes, header.length, n);
    // Requests are never read as errors; for a response with the function code's top bit set and
    // at least one data byte, the first data byte becomes the error code.
    if (receivingRequest) {
      return new ModbusRequest(slaveId, functionCode, transId, messageBuilder.getData());
    }
    if ((functionCode & 0x80) != 0 && n > 0) {
      return new ModbusErrorResponse(slaveId, functionCode, transId, bytes[8] & 0xff);
    }
    return new ModbusResponse(slaveId, functionCode, transId, messageBuilder.getData());
  }

  @Override
  public boolean hasTransactionIds() {
    return true;
  }

  @Override
  public void setTimeout(final int timeout) {
    this.timeout = timeout;
  }

  @Override
  public void setEomTimeout(final int eomTimeout) {
    this.eomTimeout = eomTimeout;
  }

  @Override
  public int setDelimiter(final int c) {
    // Ignored; the value is returned unchanged
    return c;
  }

}

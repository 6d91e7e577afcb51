package uk.co.norrotec.modbus;

import java.io.ByteArrayOutputStream;

/**
 * Collects the data bytes of a message.
 */
public class MessageBuilder {
    private final ByteArrayOutputStream data = new ByteArrayOutputStream();

    public void addByte(int b) {
        data.write(b);
    }

    /** Adds a 16-bit value, high byte first. */
    public void addInt(int i) {
        data.write(i >> 8);
        data.write(i);
    }

    public void addData(byte[] bytes, int offset, int length) {
        data.write(bytes, offset, length);
    }

    public byte[] getData() {
        return data.toByteArray();
    }
}

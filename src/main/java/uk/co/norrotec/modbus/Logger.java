package uk.co.norrotec.modbus;

/**
 * Receives the lines a Tracer writes.
 */
public interface Logger {
    /**
     * Writes one line.
     *
     * @param peerName the name of the peer or level the line belongs to, or null
     * @param line the text of the line
     */
    void writeLine(String peerName, String line);
}

package uk.co.norrotec.modbus;

import java.io.IOException;

/**
 * Something that answers Modbus requests: a slave, or a client that passes them to a slave.
 */
public interface ModbusRequestHandler {
    /**
     * Handle a request.
     *
     * @param request the request
     * @return the response
     * @throws ModbusException if the request fails with a Modbus exception code
     * @throws InterruptedException if interrupted
     * @throws IOException if an I/O error occurs
     */
    ModbusResponse handleRequest(ModbusRequest request)
            throws ModbusException, InterruptedException, IOException;
}

package uk.co.norrotec.modbus;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Routes requests to slaves by slave id. Slaves may be added and removed while requests are
 * being served.
 */
public class ModbusMultiSlave implements ModbusRequestHandler {
    private final List<ModbusSlave> slaves = new CopyOnWriteArrayList<ModbusSlave>();

    public void add(ModbusSlave slave) {
        slaves.add(slave);
    }

    public void add(List<ModbusSlave> list) {
        slaves.addAll(list);
    }

    public void remove(ModbusSlave slave) {
        slaves.remove(slave);
    }

    public void clear() {
        slaves.clear();
    }

    /**
     * Passes a request to the slave with its id; a broadcast (id 0) goes to every slave.
     *
     * @throws ModbusException exception 11 if no slave has the id, or the slave's exception
     */
    @Override
    public synchronized ModbusResponse handleRequest(ModbusRequest request) throws ModbusException {
        if (request.getSlaveId() == 0) {
            ModbusResponse response = request.broadcastResponse();
            for (ModbusSlave slave : slaves)
                response = slave.handleRequest(request);
            return response;
        }
        for (ModbusSlave slave : slaves)
            if (slave.getSlaveId() == request.getSlaveId())
                return slave.handleRequest(request);
        throw new ModbusException(11, null, "No slave " + request.getSlaveId());
    }
}

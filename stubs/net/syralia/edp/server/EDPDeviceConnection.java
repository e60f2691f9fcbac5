/* Stand-in for the host server's EDP connection of a device: its facilities, by name and by subchannel. */
package net.syralia.edp.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.syralia.edp.common.message.AbstractIncomingMessageEnd;
import net.syralia.edp.common.message.Message;

public class EDPDeviceConnection {

    private final Map<String, Facility> facilities = new ConcurrentHashMap<>();
    private final Map<Integer, AbstractIncomingMessageEnd> subchannels = new ConcurrentHashMap<>();

    public void addFacility(String name, int subchannel, AbstractIncomingMessageEnd facility) {
        facilities.put(name, (Facility) facility);
        subchannels.put(subchannel, facility);
    }

    public Facility getFacility(String name) {
        return facilities.get(name);
    }

    /** A message of the device on that subchannel goes to its facility. */
    public void deliver(int subchannel, Message message) {
        AbstractIncomingMessageEnd facility = subchannels.get(subchannel);
        if (facility != null) {
            facility.processIncomingMessage(message);
        }
    }
}

/*
 * Stand-in for the host server: takes device connections, builds each one from the installed
 * protocol extensions and hands the new session to the server's new connection strategy.
 */
package net.syralia.dp.api;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apiint.ConnectionSession;
import net.syralia.dp.edpapi.AbstractConnector;
import net.syralia.dp.edpapi.ProtocolComponentRegistry;
import net.syralia.edp.common.message.AbstractIncomingMessageEnd;
import net.syralia.edp.common.message.OutgoingMessageReceiver;
import net.syralia.edp.server.DeviceLink;
import net.syralia.edp.server.Facility;
import net.syralia.host.SimulatedDevice;
import net.syralia.protocol.common.DeviceIdentifier;

public class Server {

    /** What the server does with each new device session. */
    public interface NewConnectionStrategy {
        void newConnection(Session session);
    }

    private NewConnectionStrategy strategy;

    public void setNewConnectionStrategy(NewConnectionStrategy strategy) {
        this.strategy = strategy;
    }

    /**
     * A device connects: the device manager knows it from then on; each installed extension gets
     * its facility on the connection and its connector on the session; the device's first
     * messages are delivered, the strategy runs, and then the device answers on its own thread.
     */
    public ConnectionSession connect(SimulatedDevice device) throws ReflectiveOperationException {
        ServerInfo.getInstance().getDeviceManager().addDevice(device.getId(), device.getType());
        DeviceLink link = new DeviceLink(device);
        ConnectionSession session = new ConnectionSession(device.getId(), link);
        for (InstallableProtocolExtension extension
                : ProtocolComponentRegistry.getInstance().getExtensions()) {
            int subchannel = extension.getFacilitySubchannel();
            AbstractIncomingMessageEnd facility = (AbstractIncomingMessageEnd)
                Class.forName(extension.getFacilityClassName())
                    .getConstructor(OutgoingMessageReceiver.class)
                    .newInstance(link.channel(subchannel));
            ((Facility) facility).setDeviceID(new DeviceIdentifier(device.getId()));
            link.getConnection().addFacility(extension.getFacilityName(), subchannel, facility);
            session.addConnector(extension.getConnectorName(), (AbstractConnector)
                Class.forName(extension.getConnectorClassName())
                    .getConstructor(ConnectionSession.class).newInstance(session));
        }
        link.open();
        if (strategy != null) {
            strategy.newConnection(session);
        }
        link.start();
        return session;
    }
}

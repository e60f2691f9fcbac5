/* Stand-in for the host server's session of a connected device: its properties, connectors and link. */
package net.syralia.dp.apiint;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import net.syralia.dp.api.Loggable;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.log.LogType;
import net.syralia.dp.edpapi.AbstractConnector;
import net.syralia.edp.server.DeviceLink;
import net.syralia.util.log.Log;

public class ConnectionSession implements Session {

    private final String deviceId;
    private final DeviceLink link;
    private final Map<String, Object> properties = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, AbstractConnector> connectors = new LinkedHashMap<>();
    private volatile boolean done;

    public ConnectionSession(String deviceId, DeviceLink link) {
        this.deviceId = deviceId;
        this.link = link;
    }

    /** @return the link to the device; its connection is the EDPDeviceConnection */
    public DeviceLink getConnection() {
        return link;
    }

    public void addConnector(String name, AbstractConnector connector) {
        connectors.put(name, connector);
    }

    public String getDeviceIdentifier() {
        return deviceId;
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, Object value) {
        properties.put(name, value);
    }

    public Object getConnector(String name) {
        return connectors.get(name);
    }

    public void log(String message, LogType type) {
        Log.log(type.getSource(), deviceId + ": " + message);
    }

    public void log(Loggable item, LogType type) {
        Log.log(type.getSource(), deviceId + ": " + item);
    }

    public synchronized void done() {
        if (!done) {
            done = true;
            for (AbstractConnector connector : connectors.values()) {
                connector.cleanup();
            }
            link.hangUp();
        }
    }

    public boolean isDone() {
        return done;
    }
}

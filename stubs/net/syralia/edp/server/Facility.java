/* Stand-in for the host server's EDP facility: the server end of one subchannel of a device. */
package net.syralia.edp.server;

import net.syralia.protocol.common.DeviceIdentifier;

public interface Facility {

    void setDeviceID(DeviceIdentifier id);
}

/* Stand-in for the host server's device identifier. */
package net.syralia.protocol.common;

public class DeviceIdentifier {

    private final String id;

    public DeviceIdentifier(String id) {
        this.id = id;
    }

    public String toString() {
        return id;
    }
}

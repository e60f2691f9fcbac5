/* Stand-in for the host server's reference to a device. */
package net.syralia.dp.apicomp;

public class DeviceMember {

    private final String id;

    public DeviceMember(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

/* Stand-in for the host server's group of devices. */
package net.syralia.dp.apisrvint;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class Group {

    private final Set<String> members;

    public Group(Collection<String> members) {
        this.members = new HashSet<>(members);
    }

    public boolean isMember(String deviceId) {
        return members.contains(deviceId);
    }
}

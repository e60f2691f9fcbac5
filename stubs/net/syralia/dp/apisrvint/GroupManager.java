/* Stand-in for the host server's group manager extension: named groups of device ids. */
package net.syralia.dp.apisrvint;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class GroupManager {

    private final Map<String, Group> groups = new TreeMap<>();

    /** @return the group of that name, or null */
    public synchronized Group getGroup(String name) {
        return groups.get(name);
    }

    public synchronized List<String> getGroupNames() throws GroupManagerException {
        return new ArrayList<>(groups.keySet());
    }

    /** The administrator makes a group of these devices, or replaces it. */
    public synchronized void setGroup(String name, Collection<String> deviceIds) {
        groups.put(name, new Group(deviceIds));
    }
}

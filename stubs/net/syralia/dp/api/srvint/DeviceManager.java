/* Stand-in for the host server's device manager: the device types, devices and device firmware it knows. */
package net.syralia.dp.api.srvint;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.syralia.dp.apicomp.DeviceMember;
import net.syralia.dp.apisrvint.DeviceFirmware;

public class DeviceManager {

    /** The console's devices report no architecture. */
    private static final String NO_ARCHITECTURE = "unknown";

    private final Set<String> types = new HashSet<>();
    private final Map<String, String> deviceTypes = new HashMap<>();
    private final Map<String, Map<Integer, DeviceFirmware>> firmware = new HashMap<>();

    /** The server learns of a device when it connects. */
    public synchronized void addDevice(String id, String type) {
        deviceTypes.put(id, type);
        types.add(type);
    }

    public synchronized boolean isDeviceTypeDefined(String type) {
        return types.contains(type);
    }

    public synchronized void addDeviceType(String type) {
        types.add(type);
    }

    public synchronized String getType(DeviceMember device) {
        return deviceTypes.get(device.getId());
    }

    public synchronized String getArchitecture(DeviceMember device) {
        return deviceTypes.containsKey(device.getId()) ? NO_ARCHITECTURE : null;
    }

    public synchronized DeviceFirmware getDeviceFirmware(DeviceMember device, int target) {
        Map<Integer, DeviceFirmware> targets = firmware.get(device.getId());
        return targets == null ? null : targets.get(target);
    }

    public synchronized void setDeviceFirmware(DeviceMember device, int target, int version) {
        firmware.computeIfAbsent(device.getId(), id -> new TreeMap<>())
            .put(target, new DeviceFirmware(target, version, new Date()));
    }

    public synchronized int getNumberOfDevicesUsingType(String type) {
        int count = 0;
        for (String deviceType : deviceTypes.values()) {
            if (deviceType.equals(type)) {
                count++;
            }
        }
        return count;
    }

    /** The recorded firmware of every device of that type. */
    public synchronized List<DeviceFirmware> getDeviceFirmware(String type) {
        List<DeviceFirmware> list = new ArrayList<>();
        for (Map.Entry<String, Map<Integer, DeviceFirmware>> device : firmware.entrySet()) {
            if (type.equals(deviceTypes.get(device.getKey()))) {
                list.addAll(device.getValue().values());
            }
        }
        return list;
    }
}

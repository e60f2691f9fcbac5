/* Stand-in for the host server's firmware figures, from the device firmware its device manager has recorded. */
package net.syralia.dp.db;

import java.util.Set;
import java.util.TreeSet;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.DeviceFirmware;

public class FirmwareUtils {

    /** @return the targets that devices of that type run firmware on */
    public static Set<Integer> getFirmwareTargets(String deviceType) {
        Set<Integer> targets = new TreeSet<>();
        for (DeviceFirmware firmware : recorded(deviceType)) {
            targets.add(firmware.getTarget());
        }
        return targets;
    }

    /** @return the versions that devices of that type run on that target */
    public static Set<Integer> getFirmwareVersions(String deviceType, int target) {
        Set<Integer> versions = new TreeSet<>();
        for (DeviceFirmware firmware : recorded(deviceType)) {
            if (firmware.getTarget() == target) {
                versions.add(firmware.getVersion());
            }
        }
        return versions;
    }

    /** @return how many devices of that type run that version on that target */
    public static int getDevicesCount(String deviceType, int target, int version) {
        int count = 0;
        for (DeviceFirmware firmware : recorded(deviceType)) {
            if (firmware.getTarget() == target && firmware.getVersion() == version) {
                count++;
            }
        }
        return count;
    }

    private static Iterable<DeviceFirmware> recorded(String deviceType) {
        return ServerInfo.getInstance().getDeviceManager().getDeviceFirmware(deviceType);
    }
}

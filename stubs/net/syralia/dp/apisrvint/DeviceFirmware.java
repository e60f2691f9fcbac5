/* Stand-in for the host server's record of the firmware version a device's target runs. */
package net.syralia.dp.apisrvint;

import java.util.Date;

public class DeviceFirmware {

    private final int target;
    private final int version;
    private final Date targetLastUpdated;

    public DeviceFirmware(int target, int version, Date targetLastUpdated) {
        this.target = target;
        this.version = version;
        this.targetLastUpdated = targetLastUpdated;
    }

    public int getTarget() {
        return target;
    }

    public int getVersion() {
        return version;
    }

    public Date getTargetLastUpdated() {
        return targetLastUpdated;
    }
}

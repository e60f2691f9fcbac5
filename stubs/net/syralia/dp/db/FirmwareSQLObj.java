/* Stand-in for the host server's configuration database: a query on the firmware table. */
package net.syralia.dp.db;

import net.syralia.dp.apisrvint.Firmware;

public class FirmwareSQLObj implements SQLObj<Firmware> {

    private Object version = UNSET;
    private Object target = UNSET;
    private Object deviceType = UNSET;
    private Object deviceArchitecture = UNSET;

    public void setVersion(int version) {
        this.version = version;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public void setDeviceArchitecture(String deviceArchitecture) {
        this.deviceArchitecture = deviceArchitecture;
    }

    public boolean matches(Firmware firmware) {
        return SQLObj.matches(version, firmware.getVersion())
            && SQLObj.matches(target, firmware.getTarget())
            && SQLObj.matches(deviceType, firmware.getDeviceType())
            && SQLObj.matches(deviceArchitecture, firmware.getDeviceArchitecture());
    }
}

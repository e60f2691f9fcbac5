/* Stand-in for the host server's configuration database: a query on the upgrade path table. */
package net.syralia.dp.db;

import net.syralia.dp.apisrvint.FirmwareUpgrade;

public class FirmwareUpgradeSQLObj implements SQLObj<FirmwareUpgrade> {

    private Object versionOld = UNSET;
    private Object target = UNSET;
    private Object deviceType = UNSET;

    public void setVersionOld(int versionOld) {
        this.versionOld = versionOld;
    }

    public void setTarget(int target) {
        this.target = target;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public boolean matches(FirmwareUpgrade upgrade) {
        return SQLObj.matches(versionOld, upgrade.getVersionOld())
            && SQLObj.matches(target, upgrade.getTarget())
            && SQLObj.matches(deviceType, upgrade.getDeviceType());
    }
}

/*
 * Stand-in for the host server's upgrade path record: a device type's target goes from one version
 * to another. The architecture and description it is given are read by no one, so it keeps neither.
 */
package net.syralia.dp.apisrvint;

public class FirmwareUpgrade {

    private final int versionOld;
    private int versionNew;
    private final int target;
    private final String deviceType;
    private String groupQualifier;

    public FirmwareUpgrade(int versionOld, int versionNew, int target, String deviceType,
            String deviceArchitecture, String description, String groupQualifier) {
        this.versionOld = versionOld;
        this.versionNew = versionNew;
        this.target = target;
        this.deviceType = deviceType;
        this.groupQualifier = groupQualifier;
    }

    public int getVersionOld() {
        return versionOld;
    }

    public int getVersionNew() {
        return versionNew;
    }

    public void setVersionNew(int versionNew) {
        this.versionNew = versionNew;
    }

    public int getTarget() {
        return target;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getGroupQualifier() {
        return groupQualifier;
    }

    public void setGroupQualifier(String groupQualifier) {
        this.groupQualifier = groupQualifier;
    }
}

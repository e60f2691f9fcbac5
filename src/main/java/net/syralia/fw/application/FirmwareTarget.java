package net.syralia.fw.application;

/**
 * The FirmwareTarget object models a target of a device that is to have
 * firmware downloaded to it if it needs an update.  The object contains
 * various attributes associated with the target, for example the new 
 * version it is to be updated to as well as the current version.
 * 
 */
public class FirmwareTarget {

  /** The id of the device. */
  private String deviceID;

  /** The type of the device. */
  private String deviceType;

  /** The architecture of the device. */
  private String deviceArchitecture = "unknown";

  /** The firmware target in question. */
  private int target;

  /** The version in the database to which the device should be updated. */
  private int version;

  /** The version previously on device. */
  private int oldversion;

  /** The description of this version of firmware. */
  private String description;

  /** The image binary of the firmware for this target. */
  private byte[] image;

  /** Flag that indicates whether this target need update. */
  private boolean needsUpdate;

  /** Flag indicating if firmware download was completed. */
  private boolean completed;

  /** Flag indicating if firmware download was aborted. */
  private boolean aborted;

  /** Group qualifier */
  private String groupQualifier;


  /**
   * Constructs a firmware target. 
   */
  public FirmwareTarget() {
    // The device ID stays null for targets built from firmware info files.
    this(null);
  }

  /**
   * Constructs a firmware target. 
   * @param deviceID  The identifier of the device.
   */
  public FirmwareTarget( String deviceID ) {
    this.deviceID = deviceID;
    // completed and aborted are independent flags; both can be true at once.
    needsUpdate = false;
    completed = false;
    aborted = false;
  }

  /**
   * @return true if the device will disconnect during update
   */
  public boolean willDisconnect() {
    // Only target number 0 reports a disconnect; every other target returns false.
    return target == 0;
  }

  /**
   * @return true if the device require reset during update
   */
  public boolean needsReset() {
    // The reset requirement mirrors the needsUpdate flag.
    return needsUpdate;
  }

  /**
   * Set completed state.
   */
  public void setCompleted( boolean completed ) {
    this.completed = completed;
  }

  /**
   * Set aborted state.
   */
  public void setAborted( boolean aborted ) {
    this.aborted = aborted;
  }

  /**
   * @return true if the update is completed.
   */
  public boolean completed() {
    return completed;
  }

  /**
   * @return true if the update is aborted.
   */
  public boolean aborted() {
    return aborted;
  }

  /**
   * Set the target and version for a device. This data uniquely
   * identify a firmware. 
   *
   * @param target  The firmware target.
   * @param version  The new version of firmware.
   */  
  public void setFirmwareInfo(
      int target,
      int version
      ) {
    setTarget(target);
    setVersion(version);
  }

  /**
   * @param image The image file
   */
  public void setImage( byte[] image ) {
    // The array is kept, not copied, so later changes by the caller show through.
    this.image = image;
  }

  /**
   * @return The image file.
   */
  public byte[] getImage() {
    return image;
  }

  /**
   * Set a flag that indicates whether this firmware target has a new
   * version to be updated to.
   * @param needsUpdate  Set this flag to <code>true</code> if this target has
   * a new version, otherwise set it to <code>false</code>.
   */
  public void setNeedsUpdate( boolean needsUpdate ) {
    this.needsUpdate = needsUpdate;
  }

  /**
   * @return <code>true</code> if this target has a new version to be updated
   * to.
   */
  public boolean needsUpdate() {
    return needsUpdate;
  }

  /**
   * @return  The identifier of the device.
   */
  public String getDeviceID() {
    return deviceID;
  }

  /**
   * Set the identifier of the device.
   */
  public void setDeviceID( String deviceID ) {
    this.deviceID = deviceID;
  }

  /**
   * @return the device type.
   */
  public String getDeviceType() {
    return deviceType;
  }

  /**
   * Set the device type.
   */
  public void setDeviceType( String deviceType ) {
    this.deviceType = deviceType;
  }

  /**
   * The device architecture.
   */
  public String getDeviceArchitecture() {
    return deviceArchitecture;
  }

  /**
   * Set the device architecture.
   */
  public void setDeviceArchitecture( String deviceArchitecture ) {
    this.deviceArchitecture = deviceArchitecture;
  }

  /**
   * @return the version of this target.
   */
  public int getVersion() {
    return version;
  }

  /**
   * Set the version of this target.
   */
  public void setVersion( int version ) {
    this.version = version;
  }

  /**
   * @return the target.
   */
  public int getTarget() {
    return target;
  }

  /**
   * Set the target.
   */
  public void setTarget( int target ) {
    this.target = target;
  }

  /**
   * @return  The description.
   */
  public String getDescription() {
    return description;
  }

  /**
   * Set the description.
   */
  public void setDescription( String description ) {
    this.description = description;
  }

  /**
   * @return the old version.  The <i>oldversion</i> attribute contains 
   * version information preceding the update.
   */
  public int getOldVersion() {
    return oldversion;
  }

  /**
   * Set the old version.  The <i>oldversion</i> attribute contains
   * version information preceding the update.
   */
  public void setOldVersion( int oldversion ) {
    this.oldversion = oldversion;
  }

  /**
   * Get the group qualifier for this target.
   */
  public String getGroupQualifier() {
    return groupQualifier;
  }

  /**
   * Set the group qualifier for this target.
   */
  public void setGroupQualifier( String groupQualifier ) {
    this.groupQualifier = groupQualifier;
  }

  /**
   * Returns String representation of this FirmwareTarget object.
   */
  public String toString() {
    // Also used in exception messages. The image is reported only as set or null. The group
    // qualifier and the download flags are omitted.
    StringBuffer text = new StringBuffer();
    text.append("deviceID:           ");
    text.append(deviceID);
    text.append("\ndeviceType:         ");
    text.append(deviceType);
    text.append("\ndescription:        ");
    text.append(description);
    text.append("\ndeviceArchitecture: ");
    text.append(deviceArchitecture);
    text.append("\nimage:              ");
    if (image == null) {
      text.append("null");
    }
    else {
      text.append("set");
    }
    text.append("\ntarget:             ");
    text.append(target);
    text.append("\nversion:            ");
    text.append(version);
    text.append("\noldversion:         ");
    text.append(oldversion);
    text.append("\nneedsUpdate:        ");
    text.append(needsUpdate);
    return text.toString();
  }



}

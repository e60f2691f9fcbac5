package net.syralia.fw.application;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.syralia.dp.apisrvint.Firmware;
import net.syralia.dp.apisrvint.FirmwareUpgrade;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.FirmwareSQLObj;
import net.syralia.dp.db.FirmwareUpgradeSQLObj;

/**
 * Finds firmware information in the database.
 */
public class FirmwareFromDatabase
implements FirmwareSource {

  /**
   * @param ft The firmware target.
   * @return The firmware for a device. 
   */
  public byte[] getImageFor( final FirmwareTarget ft )
  throws ImageUnavailableException {
    // The image is looked up by version, target, device type and architecture together.
    ConfigDB conf = new ConfigDB();
    FirmwareSQLObj fw = new FirmwareSQLObj();
    fw.setVersion(ft.getVersion());
    fw.setTarget(ft.getTarget());
    fw.setDeviceType(ft.getDeviceType());
    fw.setDeviceArchitecture(ft.getDeviceArchitecture());
    conf.keepConnection(true);
    Firmware firmware = (Firmware) conf.firmware.get(fw);
    if (firmware != null) {
      // The buffer is sized from the stored image size, not from the stream.
      int size = (int) firmware.getImageSize();
      byte[] image = new byte[size];
      InputStream imageIn = firmware.getImageFile();
      try {
        // Any result other than end of stream returns the image, once the rest of it has been read:
        // the stream may hand it on in several chunks. A -1 falls through to the not-found
        // exception.
        int read = imageIn.read(image);
        if (read >= 0) {
          imageIn.readNBytes(image, read, size - read);
          return image;
        }
      }
      catch (IOException ioe) {
        throw new ImageUnavailableException(
            "Error reading firmware image: "
            + ioe.getMessage()
            + "\n target: "
            + ft.toString()
        );
      }
      finally {
        // Reached on success and on read failure once a record was found.
        conf.close();
      }

    }
    else {
      // No record was found: the kept connection is closed here.
      conf.close();
    }
    throw new ImageUnavailableException(
        "Firmware object for target: "
        + ft.toString()
        + "\n not found in database"
    );
  }

  /**
   * @param ft The FirmwareTarget object that represents the device.
   * @return true if there is a possible replacement and a version number,
   * otherwise false. The version is stored in the target object passed in.
   */
  public boolean hasReplacementFor( final FirmwareTarget ft ) {
    // The target's version is overwritten even when no replacement exists, leaving it 0.
    int newVersion = getReplacementVersionFor(ft);
    ft.setVersion(newVersion);
    return newVersion != 0;
  }

  /**
   * @param ft The FirmwareTarget object that represents the device.
   * @return The new firmware version.
   */
  public int getReplacementVersionFor(final FirmwareTarget ft) {
    ConfigDB conf = new ConfigDB();
    FirmwareUpgradeSQLObj fw = new FirmwareUpgradeSQLObj();
    fw.setVersionOld(ft.getOldVersion());
    fw.setTarget(ft.getTarget());
    boolean found = false;
    FirmwareUpgrade upgrade = null;
    // The database query matches old version and target only. Device type is compared here,
    // trimmed and ignoring case, so " ABC " matches "abc". The first match wins.
    List fwupgrades = conf.firmwareUpgrade.getList(fw);
    for (Iterator it = fwupgrades.iterator(); it.hasNext();) {
      upgrade = (FirmwareUpgrade) it.next();
      if (ft.getDeviceType().trim().equalsIgnoreCase(
          upgrade.getDeviceType().trim())) {
        found = true;
        break;
      }
    }
    if (found) {
      // The group qualifier is only changed when a matching upgrade is found.
      ft.setGroupQualifier(upgrade.getGroupQualifier());
      return upgrade.getVersionNew();
    }
    else {
      // 0 means no upgrade, so a real new version 0 cannot be told apart from none.
      return 0;
    }
  }

  /**
   * @param devicetype The device type from the device.
   * @return A set of integers representing the firmware targets in the
   * database.
   */
  public Set getTargets( final String devicetype ) {

    ConfigDB conf = new ConfigDB();
    FirmwareSQLObj fw = new FirmwareSQLObj();
    fw.setDeviceType(devicetype);
    List firmwares = conf.firmware.getList(fw);
    // The set drops duplicate targets that occur across versions and architectures.
    Set targets = new HashSet();
    for (Iterator iter = firmwares.iterator(); iter.hasNext();) {
      Firmware firmware = (Firmware) iter.next();
      int target = firmware.getTarget();
      targets.add(new Integer(target));
    }
    return targets;

  }

  /**
   * @param devicetype The device type from the device.
   * @param target The firmware target.
   * @return The set of versions available for the specified target.
   */
  public Set getVersions( final String devicetype, int target ) {

    ConfigDB conf = new ConfigDB();
    FirmwareSQLObj fw = new FirmwareSQLObj();
    fw.setDeviceType(devicetype);
    fw.setTarget(target);
    List firmwares = conf.firmware.getList(fw);
    Set versions = new HashSet();
    for (Iterator iter = firmwares.iterator(); iter.hasNext();) {
      Firmware firmware = (Firmware) iter.next();
      int version = firmware.getVersion();
      versions.add(new Integer(version));
    }
    return versions;

  }

  /**
   * @param deviceType The device type from the device.
   * @param target The firmware target.
   * @param version The firmware version.
   * @return The date that the firmware for this target and version was
   * installed.
   */
  public Date getDateInstalled( final String deviceType, final int target,
      final int version ) {
    ConfigDB conf = new ConfigDB();
    FirmwareSQLObj fw = new FirmwareSQLObj();
    fw.setDeviceType(deviceType);
    fw.setTarget(target);
    fw.setVersion(version);
    Firmware image = (Firmware) conf.firmware.get(fw);
    // Null when no firmware exists for this type, target and version.
    if (image == null) {
      return null;
    }
    return image.getDateInstalled();
  }

  /**
   * @param ft The FirmwareTarget object that represents the device.
   * @return The descriptions of this firmware.
   */
  public String getDescriptionFor( final FirmwareTarget ft ) {    
    return getDescription(
        ft.getDeviceType(), 
        ft.getTarget(),
        ft.getVersion()
    );
  }

  /**
   * @param deviceType The device type from the device. 
   * @param target  The firmware target.
   * @param version  The firmware version.
   * @return The description of the firmware, or null if it is not found.
   */
  public String getDescription(
      final String deviceType,
      final int target,
      final int version ) {

    ConfigDB conf = new ConfigDB();
    FirmwareSQLObj fw = new FirmwareSQLObj();
    fw.setDeviceType(deviceType);
    fw.setTarget(target);
    fw.setVersion(version);
    Firmware image = (Firmware) conf.firmware.get(fw);
    if (image == null) {
      return null;
    }
    return image.getDescription();
  }

  /**
   * Delete the firmware image.
   * @param deviceType The device type from the device. 
   * @param target The firmware target.
   * @param version The firmware version.
   */
  public void deleteImage( final String deviceType,
      final int target, final int version ) {
    ConfigDB conf = new ConfigDB();
    FirmwareUpgradeSQLObj fwup = new FirmwareUpgradeSQLObj();
    fwup.setDeviceType(deviceType);
    fwup.setTarget(target);
    // Throws ClassCastException if getList returns a List that is not an ArrayList.
    List upgrades = (ArrayList) conf.firmwareUpgrade.getList(fwup);
    // Upgrade rows that lead to or from this version are removed before the image itself. fwup
    // keeps its type and target and only changes its old version on each pass.
    for (Iterator iter = upgrades.iterator(); iter.hasNext();) {
      FirmwareUpgrade firmware = (FirmwareUpgrade) iter.next();
      if (  firmware.getVersionNew() == version
          || firmware.getVersionOld() == version) {
        fwup.setVersionOld(firmware.getVersionOld());
        conf.firmwareUpgrade.delete(fwup);
      }
    }

    FirmwareSQLObj fw = new FirmwareSQLObj();
    fw.setDeviceType(deviceType);
    fw.setTarget(target);
    fw.setVersion(version);
    conf.firmware.delete(fw);

  }


}

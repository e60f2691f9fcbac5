package net.syralia.fw.application;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import net.syralia.dp.api.Application;
import net.syralia.dp.api.Session;
import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apicomp.DeviceMember;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.DeviceFirmware;

/**
 * This class is the FirmwareManager.  It is used for updating
 * the firmware on a device.
 * 
 */
public class FirmwareManager
implements Application {

  /** The name of this application. */
  public static final String NAME = "FirmwareManager";

  /** 
   * Switch used for debugging, enabled by the firmware.loader.debug system
   * property.
   */
  private static boolean DEBUG = 
    "true".equals(System.getProperty("firmware.loader.debug"));

  private DecisionStrategy decider;
  private FirmwareSource source;

  public FirmwareManager() {
    super();
    // The decider and source are built once per manager and shared by all sessions.
    createDecider();
    createSource();
  }


  /**
   * Returns a firmware loader object.  
   * @param session The session object
   * @return FirmwareLoader
   */
  public FirmwareLoader getLoader( Session session ) {
    // One loader per session, cached under FWL_NAME, so targets and listeners persist across
    // calls.
    FirmwareLoader fwl = (FirmwareLoader)session.getProperty(
        FirmwareLoader.FWL_NAME);
    if( fwl == null ) {
      fwl = new FirmwareLoader(session);
      session.setProperty(FirmwareLoader.FWL_NAME, fwl);
    }
    return fwl;
  }

  /**
   * Debugging routine.
   */
  private void debug( String mess ) {
    if (DEBUG) {
      System.out.println(mess);
    }
  }

  /**
   * Checks every firmware target of the session's device.  Targets that
   * need an update are marked and get their description and image set;
   * for the others the stored version information is synchronized.
   * @param session The session of the device.
   * @return true if at least one target needs an update.
   * @throws ImageUnavailableException If an image can't be loaded.
   */
  public boolean needsUpdate( Session session )
  throws ImageUnavailableException {
    session.getDeviceIdentifier();
    // This becomes true when any target needs an update, and it is returned as is.
    boolean updateNeeded = false; 
    
    // Get the list of targets
    FirmwareLoader fwl = getLoader(session);
    List list = fwl.getTargets();
    debug("Target list to check for update size: " + list.size());
    FirmwareTarget target;
    for( Iterator i = list.iterator() ; i.hasNext() ; ) {
      target = (FirmwareTarget)i.next();
      debug("Checking target: " + target);
      // Description and image are looked up by the target's version, so they are fetched only
      // after the decision.
      if( needsUpdate(target) ) {
        updateNeeded = true;
        debug("Set needs update.");
        target.setNeedsUpdate(true);
        target.setDescription(getDescription(target));
        // A missing image throws and stops the loop; targets already flagged keep their flags.
        target.setImage(getImage(target));
      }
      else {
        debug("Update not required.");
        // Targets that are not updated get the server's recorded version aligned with the
        // device's.
        syncVersionInfo(target, session);
      }
    }  
    return updateNeeded; 
  }

  /**
   * Call this method to get the list of versions for a target and device
   * type.
   * @param type The device type.
   * @param target The device target.
   */
  public List getVersions( String type, int target ) {
    List list = new ArrayList();
    // Any failure yields an empty list. The order follows the source set, not version order.
    try {
      list.addAll(new FirmwareFromDatabase().getVersions(type, target));
    }
    catch( Exception e ) {
      // ignore
    }
    return list;
  }
  
  /**
   * Call this method to get the list of targets in the database for the
   * device's type.
   * @param id The device identifier
   * @return List of targets
   */
  public List getTargetList( String id ) {
    List list = new ArrayList();
    // Any failure, including an unknown device, yields an empty list.
    try {
      // Get list of all targets for this device type.
      DeviceMember device = new DeviceMember(id);
      String type = getDM().getType(device);
      Set types = new FirmwareFromDatabase().getTargets(type);
      list = new ArrayList(types);
    }
    catch( Exception e ) {
      // ignore
    }
    return list;
  }

  /**
   * Returns the firmware version of a specific target.  
   * @param id The device identifier. 
   * @param target The firmware target of interest.
   * @return The version of the specified firmware target.
   */
  public int getTargetVersion( String id, int target ) {
    // -1 when the server has no firmware record for this target.
    int version = -1;
    DeviceManager dm = getDM();
    DeviceMember device = new DeviceMember(id);
    DeviceFirmware df = dm.getDeviceFirmware(device, target);
    
    if (df != null) {
      version = df.getVersion();
    }
    
    return version;
  }
  
  /**
   * Returns the version of a target.  This version reflects what version
   * of firmware is going to be installed if update is requested.  It can
   * be usefull to render appropriate user interface.
   * @param id The device identifier. 
   * @param target The firmware target of interest.
   * @return The target version.
   */
  public int getTargetPendingVersion( String id, int target ) {  
    // -1 on any failure, 0 when no upgrade matches the current version.
    int version = -1;
    FirmwareTarget ft = new FirmwareTarget(id);
    
    try {
      // Get current version of target
      ft.setTarget(target);
      // When the device has no record, -1 is used as the old version in the lookup.
      ft.setOldVersion(getTargetVersion(id, target));
      DeviceMember device = new DeviceMember(id);
      ft.setDeviceType(getDM().getType(device));
      ft.setDeviceArchitecture(getDM().getArchitecture(device));      
      // Get version to update to.
      version = new FirmwareFromDatabase().getReplacementVersionFor(ft);
    }
    catch( Exception e ) {
      // ignore
    }
    return version;
  }

  /**
   * Returns the date when a specific target was last updated.
   * @param id The device identifier.
   * @param target The target of interest.
   * @return The time the firmware was last updated.
   */
  public Date getTargetLastUpdate( String id, int target ) {
    // Null when the server has no firmware record for this target.
    Date lastUpdate = null;
    DeviceManager dm = getDM();
    DeviceMember device = new DeviceMember(id);
    DeviceFirmware df = dm.getDeviceFirmware(device, target);
    
    if (df != null) {
      lastUpdate = df.getTargetLastUpdated();
    }
    
    return lastUpdate;
  }
  
  /**
   * Update the version information in the server so that it reflects the 
   * actual information about the device firmware.  Normally update is called
   * only when a download is actually performed.  However the two pieces of
   * information (update to download and the version on the device) can get
   * out of sync if the firmware download is interrupted.
   */
  private void syncVersionInfo( FirmwareTarget target, Session session ) {
    // Called for its side effect of keeping a loader on the session.
    getLoader(session);
    String id = session.getDeviceIdentifier();
    DeviceManager dm = getDM();
    DeviceMember device = new DeviceMember(id);
    DeviceFirmware df = dm.getDeviceFirmware(device, target.getTarget());
    // Writes only when no record exists or it differs from the device's current version.
    if (df == null || df.getVersion() != target.getOldVersion()) {
      dm.setDeviceFirmware(device, target.getTarget(), target.getOldVersion());
    }
  }

  private boolean needsUpdate( FirmwareTarget fwt ) {
    return decider.decide(fwt);
  }

  private byte[] getImage( FirmwareTarget target )
  throws ImageUnavailableException {
    return source.getImageFor(target);
  }
  
  private String getDescription( FirmwareTarget target )
  throws ImageUnavailableException {
    return source.getDescriptionFor(target);
  }
  
  private void createDecider() {
    decider = new DecisionStrategy();
    // Both rules must accept a target for it to need an update.
    decider.joinLogicalAnd();
    decider.add(new VersionUpgradeDecision());
    decider.add(new GroupQualifierDecision());
  }
  
  private void createSource() {
    source = new FirmwareFromDatabase();
  }

  private DeviceManager getDM() {
    return getServerInfo().getDeviceManager();
  }

  private ServerInfo getServerInfo() {
    return ServerInfo.getInstance();
  }
  
  
}

package net.syralia.fw.application;

import java.io.InputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.Firmware;
import net.syralia.dp.apisrvint.FirmwareUpgrade;
import net.syralia.dp.db.ConfigDB;
import net.syralia.dp.db.FirmwareSQLObj;
import net.syralia.dp.db.FirmwareUpgradeSQLObj;
import net.syralia.util.log.Log;

/**
 * Takes the information in a FirmwareTarget object and puts it in the database. 
 */
public class FirmwareToDatabase {

  /**
   * All adds, updates and deletes in this class go through this instance; the lookups in
   * setReplacement and setNoReplacement use their own ConfigDB.
   */
  private ConfigDB theDb = new ConfigDB();  
  
  public FirmwareToDatabase() {
    super();
  }

	/**
	 * Adds a new Firmware image to the database.  If the firmware is a version
	 * update to an existing target/device type, then the appropriate upgrade
	 * information is updated as well.
	 * 
	 * @param info FirmwareTarget containing the target information
	 * @param imageSize Size in bytes of the image
	 * @param imageStream A stream to read the image from
	 */
	public void addImage(FirmwareTarget info,
			                 int imageSize, InputStream imageStream) {
		// If the device type is not already defined, add it to the org devicemanager.
    DeviceManager dm = ServerInfo.getInstance().getDeviceManager();
    // The device type is registered first and stays registered even if storing the image below
    // fails or throws.
    if (!dm.isDeviceTypeDefined(info.getDeviceType())) {
      dm.addDeviceType(info.getDeviceType());
    }
		
		// create firmware image object
		Firmware fw = new Firmware(info.getVersion(), info.getTarget(), 
				                       info.getDeviceType(), info.getDeviceArchitecture(), 
				                       info.getDescription(), 
				                       new Date(), 
				                       imageSize, imageStream);
    // look up the existing firmware for this target/device type/architecture
    FirmwareSQLObj f = new FirmwareSQLObj();
    f.setTarget(info.getTarget());
    f.setDeviceType(info.getDeviceType());
    f.setDeviceArchitecture(info.getDeviceArchitecture());
		List<Firmware> fwList = theDb.firmware.getList(f);
		// now add the new version
		if (theDb.firmware.add(fw, true)) {
			String msg = "Firmware added:\n"+
                   "- version:     " + info.getVersion() + "\n"+
					         "- target:      " + info.getTarget()+ "\n"+
					         "- device type: " + info.getDeviceType();
			// In this class, level 2 is used for success messages and 4 for errors.
			Log.log(this, msg, 2, 160);
			
			// if old version is -1, there is NO upgrade information to add to 
      // the database. if it's not equal to -1, add it to the upgrade table.
			if (info.getOldVersion()!= -1) {
				

				// The new version must be strictly greater than the old, e.g. old 1.2.3
				// (0x01020300) allows 1.2.4 but not 1.2.3. The check runs after the image is
				// stored, so this path deletes that image again, unless this version was stored before.
				if (info.getVersion() <= info.getOldVersion()) {
					msg = "The firmware new version number (" +
	       		 info.getVersion() + ") can't be less than or equal to" +
	  		 	 " the previous version number (" +
	       	  info.getOldVersion() + ").";
					Log.log(this, msg, 4, 160);
					boolean storedBefore = false;
					for (Firmware before : fwList) {
						storedBefore |= before.getVersion() == fw.getVersion();
					}
					if (!storedBefore) {
						theDb.firmware.delete(fw);
					}
					throw new RuntimeException(msg);
				}
			
				// create the firmware upgrade object for this firmware image
  	    FirmwareUpgrade fwu = new FirmwareUpgrade(info.getOldVersion(), 
   		                                          info.getVersion(), 
       	                                        info.getTarget(), 
      				                                  info.getDeviceType(), 
      				                                  info.getDeviceArchitecture(), 
      				                                  info.getDescription(), 
      				                                  info.getGroupQualifier());
			
			  // add to version, target, and device type upgrade policy
     	  if (!theDb.firmwareUpgrade.add(fwu, true)) {
	    	  // erase recently added firmware image
          if (!theDb.firmware.delete(fw)) {
            // A failed rollback is only logged. The upgrade error below is still thrown, so the
            // image may stay stored without an upgrade entry.
            msg = "Error deleting firmware version '" + fw.getVersion() +
              "' target '" + fw.getTarget() +
              "' from the database.";
            Log.log(this, msg, 4, 160);
          }
          // This also covers the case where the upgrade add fails after the new image is stored.
          msg = "Error adding firmware upgrade information to the database. "+
             		"Please make sure the previous version number '" + info.getOldVersion() + 
               "' exists in the database.";
        	Log.log(this, msg, 4, 160);
        	throw new RuntimeException(msg);					
			
	      }
 	      msg = "Firmware upgrade added:\n" +
									"- old version: " + info.getOldVersion() + "\n" +
									"- new version: " + info.getVersion()+ "\n" +
									"- target:      " + info.getTarget()+ "\n" +
									"- device type: " + info.getDeviceType();
        Log.log(this, msg, 2, 160);
			} 
	  	
		} else {
			String msg = "Error adding firmware information to the database.";
    	Log.log(this, msg, 4, 160);
    	throw new RuntimeException(msg);		
		}		
	}
	
	/**
	 * Adds or updates upgrade information for a device. 
	 * 
	 * If a previous entry for the firmware version/target/dev type is not
	 * found, one is created.  If a previous entry is found, then the reference 
	 * to the version that version reference point to is replaced 
	 * with the version number found in the FirmwareTarget object, and its
	 * group qualifier is replaced with the one in the FirmwareTarget object.
	 * 
	 * @param info FirmwareTarget describing the device to set the upgrade policy for     
	 */
	public void setReplacement(FirmwareTarget info) {

		// This ConfigDB is used only for the lookup. Writes go through theDb.
		ConfigDB db = new ConfigDB();
		int previousUpgradeFound = 0;
		FirmwareUpgrade fwu = null;

		// get list of all available upgrade policy for this target, 
		// device type and firmware version. There should be only one!
		
		FirmwareUpgradeSQLObj f = new FirmwareUpgradeSQLObj();
		// Only target and old version filter the query. Device type is matched in the loop below,
		// and the first match wins.
		f.setTarget(info.getTarget());
		f.setVersionOld(info.getOldVersion());
		List<FirmwareUpgrade> results = db.firmwareUpgrade.getList(f);
		for (Iterator<FirmwareUpgrade> it = results.iterator() ; it.hasNext() ; ) {
			fwu = it.next();
			// Device types are compared trimmed and case-insensitive, so " Badge" matches "badge".
			// A null device type on either side throws NullPointerException.
			if (info.getDeviceType().trim().equalsIgnoreCase(fwu.getDeviceType().trim())) {
				previousUpgradeFound = 1;
				break;
			}
		}
		
		// With no match, a new policy from old version to new version is inserted.
		if (previousUpgradeFound == 0) {
				// create the upgrade policy and add it to the DB
    	  FirmwareUpgrade fu = new FirmwareUpgrade(
    			  info.getOldVersion(), info.getVersion(),
    			  info.getTarget(), info.getDeviceType(), 
    			  info.getDeviceArchitecture(), 
    			  info.getDescription(), info.getGroupQualifier());
    	  if (!theDb.firmwareUpgrade.add(fu, true)) {
    	    String msg = "Error adding firmware upgrade information to the database.";
    	    Log.log(this, msg, 4, 160);
    	    throw new RuntimeException(msg);
    	  }
    	  String msg = "Device type "   + fu.getDeviceType() +
    	    ", target "   + fu.getTarget() +
    	    ", version "  + fu.getVersionOld() +
    	    " will be upgraded to " + 
    	    fu.getVersionNew() + ".";
    	  Log.log(this, msg, 2, 160);
		} else {
			// modify the fields according to the info found in the FirmwareTarget
			fwu.setVersionNew(info.getVersion());
			// A null or empty group qualifier makes GroupQualifierDecision accept every device.
			fwu.setGroupQualifier(info.getGroupQualifier());  // this may be null
			// Only the new version and group qualifier change. Old version, target, device type,
			// architecture and description keep their stored values.
			if (theDb.firmwareUpgrade.update(fwu)) {
    	  	String msg = "Device type "   + fwu.getDeviceType() +
    	                 ", target "   + fwu.getTarget() +
    	                 ", version "  + fwu.getVersionOld() +
    	                 " will be upgraded to " + 
    	                 fwu.getVersionNew() +
    	                 ".";
    	  	Log.log(this, msg, 2, 160);
			} else {
				String msg = "Error updating firmware upgrade information in the database.";
				Log.log(this, msg, 4, 160);
				throw new RuntimeException(msg);
			}
		}

}
	
	
	/**
	 * Deletes the upgrade information in the database about a particular 
	 * device type, target and version to be upgraded.  If the upgrade 
	 * information is not found in the database, no action is taken. 
	 * The group qualifier and device architecture in the FirmwareTarget 
	 * object are NOT used for this method. 
	 * 
	 * @param info FirmwareTarget describing the device
	 */
	public void setNoReplacement(FirmwareTarget info) {

		ConfigDB db = new ConfigDB();
		int previousUpgradeFound = 0;
		FirmwareUpgrade fwu = null;

		// get list of all available upgrade policy for this target, 
		// device type and firmware version. There should be only one!
		
		FirmwareUpgradeSQLObj f = new FirmwareUpgradeSQLObj();
		// This uses the same lookup and device-type matching as setReplacement.
		f.setTarget(info.getTarget());
		f.setVersionOld(info.getOldVersion());
		List<FirmwareUpgrade> results = db.firmwareUpgrade.getList(f);
		for (Iterator<FirmwareUpgrade> it = results.iterator() ; it.hasNext() ; ) {
			fwu = it.next();
			if (info.getDeviceType().trim().equalsIgnoreCase(fwu.getDeviceType().trim())) {
				previousUpgradeFound = 1;
				break;
			}
		}
		
		// When no entry matches, nothing is deleted and no error is raised.
		if (previousUpgradeFound != 0){
    	  if (!theDb.firmwareUpgrade.delete(fwu)) {
    	    String msg = "Error deleting firmware upgrade information from the database.";
    	    Log.log(this, msg, 4, 160);
    	    throw new RuntimeException(msg);
    	  }
    	  String msg = "Device type "   + fwu.getDeviceType() +
    	    ", target "   + fwu.getTarget() +
    	    ", version "  + fwu.getVersionOld() +
    	    " will not be upgraded." +
    	    " Previously it was being upgraded to " + 
    	    fwu.getVersionNew() + ".";
    	  Log.log(this, msg, 2, 160);
		}
	}	
	
}

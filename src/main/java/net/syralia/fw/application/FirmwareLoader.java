package net.syralia.fw.application;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.api.Session;
import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apicomp.DeviceMember;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apicomp.log.DebugApp;
import net.syralia.fw.extension.ConnectorMessageListener;
import net.syralia.fw.extension.FW;
import net.syralia.fw.extension.FWMessage;
import net.syralia.fw.extension.FWSessionMessage;
import net.syralia.fw.extension.TargetVersion;

/**
 * This class is used to manage firmware download.  The user creates 
 * an instance of this class by specifying the <code>Session</code> object
 * in the constructor.  The loader is kept in the <code>Session</code> as the
 * property named <i>firmware_loader</i>, and it talks to the device through
 * the <code>Session</code>'s <i>connector_fw</i> connector.
 * <p>
 * To check if a firmware update is necessary the <code>hasTargets</code>
 * method is called first.  The following methods should be called if there
 * are targets to update:
 * <ul>
 * <li> <code> createTargetList </code> to create a list of targets to be
 * checked for firmware update.
 * <li> <code> needsReset </code> to check whether the new firmware requires
 * a device reset.  If so this method will return <code>true</code>
 * otherwise <code>false</code>.
 * <li> If the new firmware requires a device reset then the caller calls 
 * <code>resetDevice</code> to reset the device then 
 * <code>updateFirmware</code> to download the update(s).
 * </ul>
 * <p>
 * The firmware download progress can be monitored by adding a
 * <code>DownloadListener</code>.  When the firmware update is complete or
 * aborted, the listener's <code>complete</code> or <code>aborted</code>
 * method gets called.
 */
public class FirmwareLoader
implements ConnectorMessageListener {
	
	/** The name of this application. */
	public static final String FWL_NAME = "firmware_loader";
	
	/** Switch used for debugging. */
	private static boolean DEBUG = 
	  "true".equals(System.getProperty("firmware.loader.debug"));

  private Session session;
  private List targets;
  private List listeners;
  private FirmwareTarget target;
  private FW connector;
  
	public FirmwareLoader( Session session ) {
	  this.session = session;
	  listeners = new ArrayList();
	  // The session must carry an FW connector named connector_fw, or construction fails.
	  connector = (FW)session.getConnector("connector_fw");
	  connector.addListener(this);
	}
	
	/**
	 * @return true if there are firmware targets for the device, otherwise
	 * false.
	 */
	public boolean hasTargets() {
		// Builds the target list on first use, which queries the connector and the device manager.
		return getTargets().size() > 0;		
	}
	
	/**
	 * Get the i-th element of the list of firmware targets.
	 */
	public FirmwareTarget getTarget( int i ) {
		// Returns null when i is past the end. A negative i still reaches get and throws.
		return getTargets().size() > i 
		? (FirmwareTarget)targets.get(i) 
		: null;
	}
	
	
	/**
	 * Create a list of targets to be checked by needsUpdate.
	 */	
	public void createTargetList() {
		// Each call replaces the list, so flags, descriptions and images set by
		// FirmwareManager.needsUpdate are lost.
		targets = new ArrayList();
		String id = session.getDeviceIdentifier();
		String type = getDeviceType(id);
		String arch = getDeviceArch(id);
		List list = getFirmwareTargets();
		for( Iterator i = list.iterator() ; i.hasNext() ; ) {
			TargetVersion tv = (TargetVersion)i.next();
			FirmwareTarget target = new FirmwareTarget(id);
			target.setDeviceType(type);
			target.setDeviceArchitecture(arch);
			target.setTarget(tv.target);
			// The device's current version becomes the old version. The new version stays 0 until
			// a replacement lookup stores it.
			target.setOldVersion(tv.version);
			targets.add(target);
		}

	}

  /**
   * Add a listener of this firmware update.
   * @param dl  A <code>DownloadListener</code> object.
   */
  public synchronized void addListener( DownloadListener dl ) {
    listeners.add(dl);
  }
	
	/**
	 * @return true if the update is complete.
	 */
	public boolean updateComplete() {
		// False until a download has been started.
		return target != null ? target.completed() : false;
	}

	/**
	 * @return true if the update is aborted.
	 */
	public boolean updateAborted() {
		return target != null ? target.aborted() : false;
	}
	
	/**
	 * Call this method to reset a device.
	 */
	public void resetDevice() {
		connector.resetDevice();
	}
	
	/**
	 * Update the firmware on the first target that needs it.
	 */	
	public void updateFirmware() {
	  FirmwareTarget target;
	  List list = getTargets();
	  // Only the first target needing an update is loaded; call again after it completes to load
	  // the next.
	  for( Iterator iter = list.iterator(); iter.hasNext(); ) {
	    target = (FirmwareTarget)iter.next();
	    if( target.needsUpdate() ) {
	      debug("Start firmware download of target: " + target);
	      updateFirmware(target);
	      return;
	    }
	  }
	}
	
	/**
	 * @return true if the device will disconnect during download.
	 */
	public boolean willDisconnect() {
		// With no download started, a disconnect is assumed.
		return (target != null ? target.willDisconnect() : true);
	}
	
	/**
	 * @return true if the device requires reset during download.
	 */
	public boolean needsReset() {
		// Before a download has been started it follows the first target that needs an update, the
		// one updateFirmware loads; afterwards it follows the loaded target's needsUpdate flag.
		if( target == null ) {
		  for( Iterator iter = getTargets().iterator(); iter.hasNext(); ) {
		    FirmwareTarget next = (FirmwareTarget)iter.next();
		    if( next.needsUpdate() ) {
		      return next.needsReset();
		    }
		  }
		}
		return (target != null ? target.needsReset() : false);
	}
	
	
	/**
	 * Update the firmware on the specified target. 
	 * @param fwNew The firmware target that needs to be updated.
	 */	
	public void updateFirmware( FirmwareTarget fwNew ) {
	  // Set before load so that download messages arriving from the connector are recorded on this
	  // target.
	  target = fwNew;
	  connector.setDescription(fwNew.getDescription());
		connector.load(
		  fwNew.getTarget(), 
		  fwNew.getVersion(), 
		  fwNew.getImage());
	}
	
	/**
	 * @return List of all the targets for this device.
	 */
	public List getTargets() {
    if (targets == null) {
      createTargetList();
    }
	  return targets;
	}

	/**
	 * Debugging routine
	 */
	private void debug( String text ) {
		if( DEBUG ) {
		  debugMessage(session, text);
		}
	}

  /**
   * Log a debug message.
   */
	private void debugMessage( Session session, String text ) {
	  session.log(text, new DebugApp(this));
	}
	
	/**
	 * Returns the type of this device.
	 */
	private String getDeviceType( String id ) {
		return getDM().getType(new DeviceMember(id));
	}

	/**
	 * Returns the architecture of this device.
	 */
	private String getDeviceArch( String id ) {
		return getDM().getArchitecture(new DeviceMember(id));
	}

	/**
	 * @return The device manager.
	 */
	private DeviceManager getDM() {
	  return getServerInfo().getDeviceManager();
	}
	
	/**
	 * @return The server information.
	 */
	private ServerInfo getServerInfo() {
	  return ServerInfo.getInstance();
	}
	
	/**
	 * This method returns the list of targets to be checked for update.
	 */		
	private List getFirmwareTargets() {
	  return connector.getTargets();
	}

	/**
	 * Processes <code>FWMessage</code> objects.
	 * @param fwm The message carrying the download state.
	 */
	private void process( FWMessage fwm ) {
	  // Messages received before any download are still passed on, but the flags are then false,
	  // so no listener is called.
	  if( target != null ) {
	    target.setCompleted(fwm.completed());
	    target.setAborted(fwm.aborted());
	  }
	  notifyListeners();  		
	} 
	
  /** 
   * Notify all the listeners about the message.
   */
  private synchronized void notifyListeners() {
    DownloadListener dl;
    for( Iterator i = listeners.iterator() ; i.hasNext() ; ) {
      dl = (DownloadListener)i.next();
      // Both callbacks fire if both flags are set. They fire again on every later message while a
      // flag stays set.
      if( updateAborted() ) {
        dl.aborted(session);
      }
      if( updateComplete() ) {
        dl.complete(session);
      }
    }
  }
  
  
	/**
	 * Handles a message received from the connector.
	 */
	public void messageReceived( FWSessionMessage key ) {
	  process(key);  	  
	}

}

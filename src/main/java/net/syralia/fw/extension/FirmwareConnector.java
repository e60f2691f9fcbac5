/*
 * Bridges a device connection's firmware facility and connector listeners. The constructor looks
 * up the facility under FAC_FW on the session's device connection and registers itself as that
 * facility's message listener. Load, reset and description calls are forwarded to the facility.
 * Each facility message becomes an FWSessionMessage holding the facility's current status,
 * delivered to every registered listener in registration order.
 */
package net.syralia.fw.extension;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.syralia.dp.apiint.ConnectionSession;
import net.syralia.dp.edpapi.AbstractConnector;
import net.syralia.edp.server.EDPDeviceConnection;
import net.syralia.edp.server.Facility;
import net.syralia.edp.server.FacilityMessageListener;

/**
 * Passes messages between the firmware facility of the device connection
 * and the registered connector listeners.
 * <br>
 * Works with registered listener to send firmware status to the 
 * server.
 * <br>
 */
public class FirmwareConnector extends AbstractConnector implements FacilityMessageListener, FW {

	public final static String FAC_FW = "facility_firmware";

	private FirmwareFacility facility;
  private List listeners = new ArrayList();

	public FirmwareConnector(ConnectionSession sess) {
    super(sess);
    // The session's connection must be an EDPDeviceConnection whose FAC_FW facility is a
    // FirmwareFacility, or the casts throw ClassCastException.
    facility = getFacility((EDPDeviceConnection)sess.getConnection().getConnection());
    facility.setMessageListener(this);
	}

  /**
   * Synchronized like notifyListeners, so adding a listener never changes the list while it is
   * being iterated.
   */
  public synchronized void addListener(ConnectorMessageListener listener) {
    listeners.add(listener);
  }

	public int getStatus() {
		return facility.getStatus();
	}

	public List getTargets() {
		return facility.getTargets();
	}

	public void setDescription(String description) {
    facility.setDescription(description);
	}

	public void load(int target, int version, byte[] image) {
		facility.load(target, version, image);
	}

	public void resetDevice() {
		facility.sendReset();
	}

	/* (non-Javadoc)
	 * @see net.syralia.edp.server.FacilityMessageListener#messageReceived(net.syralia.edp.server.Facility)
	 */
	public void messageReceived(Facility facil) {
    // The status is read from the facility when the message arrives, so listeners see its state at
    // that moment.
    notifyListeners(new FWSessionMessage(((FirmwareFacility)facil).getStatus(), session, this));
	}

	/**
	 * The listener is detached before the session is cleared, because messageReceived passes the
	 * session into each message.
	 */
	public void cleanup() {
		facility.setMessageListener(null);
    session = null;
	}

  private synchronized void notifyListeners(FWSessionMessage mesg) {
    Iterator lisIter = listeners.iterator();
    while (lisIter.hasNext()) {
      ((ConnectorMessageListener)lisIter.next()).messageReceived(mesg);
    }
  }

	private FirmwareFacility getFacility(EDPDeviceConnection connection) {
		return (FirmwareFacility)connection.getFacility(FAC_FW);
	}
}

package net.syralia.fw.extension;

import net.syralia.dp.api.Session;
import net.syralia.dp.apiint.SessionMessage;
import net.syralia.dp.edpapi.AbstractConnector;

/**
 * Notifies a SessionListener about the status of the firmware transfer.
 */
public class FWSessionMessage extends SessionMessage implements FWMessage {
  
  /**
   * This holds the firmware facility status code at the time the message was created.
   */
  private int status;
  
  public FWSessionMessage(int status, Session session, AbstractConnector conn) {
    super(session, conn);
    this.status = status;
  }

  /**
   * STATUS_IN_PROGRESS, STATUS_INVALID_TARGET and STATUS_RESET_REQUESTED are not terminal. Of
   * these, the last two also match no other check.
   */
  public boolean completed() {
    return aborted() || completedOK() || failedChecksum() || failedOther();
  }

  public boolean inProgress() {
    return FirmwareFacility.STATUS_IN_PROGRESS == status;
  }

  public boolean aborted() {
    // An abort by the target and one by the server both count.
    return FirmwareFacility.STATUS_ABORTED_BY_TARGET == status
        || FirmwareFacility.STATUS_ABORTED_BY_SERVER == status;
  }

  public boolean completedOK() {
    return FirmwareFacility.STATUS_DOWNLOAD_OK == status;
  }

  public boolean failedChecksum() {
    return FirmwareFacility.STATUS_DOWNLOAD_CHECKSUM == status;
  }

  public boolean failedOther() {
    return FirmwareFacility.STATUS_DOWNLOAD_FAILED == status;
  }

}

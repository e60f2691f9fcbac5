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
   * Codes 10, 11 and 14 are not terminal. Of these, 11 and 14 also match no other check.
   */
  public boolean completed() {
    return aborted() || completedOK() || failedChecksum() || failedOther();
  }

  public boolean inProgress() {
    return 10 == status;
  }

  public boolean aborted() {
    // Both 12 and 13 count as aborted.
    return 12 == status || 13 == status;
  }

  public boolean completedOK() {
    return 15 == status; 
  }

  public boolean failedChecksum() {
    return 16 == status;
  }

  public boolean failedOther() {
    return 17 == status;
  }

}

package net.syralia.fw.extension;

/**
 * Receives the firmware status messages of a connector.
 */
public interface ConnectorMessageListener {

  void messageReceived(FWSessionMessage message);

}

/* Stand-in for the host server's EDP facility listener. */
package net.syralia.edp.server;

public interface FacilityMessageListener {

    void messageReceived(Facility facility);
}

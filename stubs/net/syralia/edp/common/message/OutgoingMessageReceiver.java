/* Stand-in for the host server's EDP layer: takes the messages a facility sends to its device. */
package net.syralia.edp.common.message;

public interface OutgoingMessageReceiver {

    void receiveOutgoingMessage(Message message);
}

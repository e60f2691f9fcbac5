/* Stand-in for the host server's EDP layer: the end of a subchannel that receives a device's messages. */
package net.syralia.edp.common.message;

public abstract class AbstractIncomingMessageEnd {

    private final OutgoingMessageReceiver receiver;

    public AbstractIncomingMessageEnd(OutgoingMessageReceiver receiver) {
        this.receiver = receiver;
    }

    public void sendOutgoingMessage(Message message) {
        receiver.receiveOutgoingMessage(message);
    }

    public abstract void processIncomingMessage(Message message);

    /** @return true if the messages follow the Message Passing 3.0 schema */
    public abstract boolean isMPschema();
}

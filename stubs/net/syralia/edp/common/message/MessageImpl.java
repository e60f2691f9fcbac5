/* Stand-in for the host server's EDP message of some bytes. */
package net.syralia.edp.common.message;

public class MessageImpl implements Message {

    private final byte[] data;

    public MessageImpl(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}

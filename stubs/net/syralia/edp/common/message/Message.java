/* Stand-in for the host server's EDP message. */
package net.syralia.edp.common.message;

public interface Message {

    byte[] getData();
}

/* Stand-in for the host server's message from a connector about its session. */
package net.syralia.dp.apiint;

import net.syralia.dp.api.Session;
import net.syralia.dp.edpapi.AbstractConnector;

public class SessionMessage {

    protected final Session session;
    protected final AbstractConnector connector;

    public SessionMessage(Session session, AbstractConnector connector) {
        this.session = session;
        this.connector = connector;
    }
}

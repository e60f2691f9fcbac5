/* Stand-in for the host server's protocol extension connector: it joins a session to its facility. */
package net.syralia.dp.edpapi;

import net.syralia.dp.apiint.ConnectionSession;

public abstract class AbstractConnector {

    protected ConnectionSession session;

    public AbstractConnector(ConnectionSession session) {
        this.session = session;
    }

    /** Called when the session ends. */
    public abstract void cleanup();
}

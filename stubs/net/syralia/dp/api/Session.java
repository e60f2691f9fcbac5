/* Stand-in for the host server's API: a device's session. */
package net.syralia.dp.api;

import net.syralia.dp.apicomp.log.LogType;

public interface Session {

    String getDeviceIdentifier();

    Object getProperty(String name);

    void setProperty(String name, Object value);

    /**
     * @return the protocol extension's connector of that name
     */
    Object getConnector(String name);

    void log(String message, LogType type);

    void log(Loggable item, LogType type);

    /**
     * Ends the session: the server hangs up once what was sent has gone out.
     */
    void done();
}

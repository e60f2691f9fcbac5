/* Stand-in for the host server's device display interface: shows text on the session's device. */
package net.syralia.dp.ddi;

import net.syralia.dp.api.Session;
import net.syralia.dp.apiint.ConnectionSession;

public class DeviceDI {

    private final Session session;

    public DeviceDI(Session session) {
        this.session = session;
    }

    public void displayMessage(String text) {
        ((ConnectionSession) session).getConnection().getDevice().display(text);
    }

    public DDIMenu createMenu() {
        return new DDIMenu();
    }
}

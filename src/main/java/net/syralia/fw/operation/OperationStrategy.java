package net.syralia.fw.operation;

import net.syralia.dp.api.Server;
import net.syralia.dp.api.Session;
import net.syralia.dp.ddi.DeviceDI;

/**
 * The server's new connection strategy: runs the firmware update process
 * for each new device session.
 */
public class OperationStrategy implements Server.NewConnectionStrategy {

    public void newConnection(Session session) {
        new StateMachine(session, new Displayer(new DeviceDI(session))).process();
    }
}

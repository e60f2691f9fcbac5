package net.syralia.fw.operation;

import net.syralia.dp.api.Session;

/**
 * Shows a checking message on the device and advances without waiting for anything.
 */
public class ConnectionWaiter extends AbstractState {

    /**
     * Constructor
     * @param machine
     */
    public ConnectionWaiter(StateMachine machine) {
        super(machine);
    }

    /**
     * @see net.syralia.fw.operation.State#process()
     */
    public boolean process() {
        Session session = machine.getSession();
        showAppropriateMessage(session.getDeviceIdentifier());

        // Returns true so the machine runs the next state in the same loop.
        machine.setState(trans.next(this));
        return true;
    }

    /**
     * Shows the firmware check message on the device
     * @param devID
     */
    private void showAppropriateMessage(String devID) {
        machine.display("Checking firmware...");
    }
}

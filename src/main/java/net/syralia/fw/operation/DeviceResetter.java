/*
 * One step of the firmware update state machine, run after a successful update. It shows two
 * messages on the device, has the session's firmware loader reset the device, then advances
 * through the transitioner. It returns true so the machine's loop goes straight on to the next
 * state.
 */
package net.syralia.fw.operation;

import net.syralia.dp.api.Session;
import net.syralia.fw.application.FirmwareLoader;

/**
 * Resets the device.
 *
 */
public class DeviceResetter extends AbstractState {

    /**
     * Constructor
     * @param machine
     */
    public DeviceResetter(StateMachine machine) {
        super(machine);
    }

    /**
     * @see net.syralia.fw.operation.State#process()
     */
    public boolean process() {
        Session session = machine.getSession();

        machine.display("Firmware update successful");
        machine.display("Resetting device...");
        getFirmwareLoader(session).resetDevice();

        machine.setState(trans.next(this));
        return true;
    }

    /**
     * Gets the firmware loader
     * @param session
     * @return FirmwareLoader
     */
    private FirmwareLoader getFirmwareLoader(Session session) {
        // Same session property key read by the updater and the other states, so all of them share
        // one loader per session.
        return (FirmwareLoader)session.getProperty("firmware_loader");
    }
}

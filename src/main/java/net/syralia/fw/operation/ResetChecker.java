package net.syralia.fw.operation;

import net.syralia.dp.api.Session;
import net.syralia.fw.application.FirmwareLoader;

/**
 * Checks to see if device needs a reset
 *
 */
public class ResetChecker extends AbstractState {

    /** reset flag */
    private boolean needsReset;

    /**
     * Constructor
     * @param machine
     */
    public ResetChecker(StateMachine machine) {
        super(machine);
    }

    /**
     * Processes the reset checker condition
     * @see net.syralia.fw.operation.State#process()
     */
    public boolean process() {
        // Cleared on each pass. Without a FirmwareLoader in the session, it stays false and no
        // reset is requested.
        needsReset = false;

        // If the device has a firmware loader then ask whether it needs a reset
        Session session = machine.getSession();
        if(getFirmwareLoader(session)!=null) {
            needsReset = getFirmwareLoader(session).needsReset();
        }
        machine.setState(trans.next(this));
        return true;
    }

    /**
     * If the reset flag has been set, return T.
     * @return boolean reset flag
     */
    public boolean needsReset() {
        // Reflects only the most recent process() call.
        return needsReset;
    }

    /**
     * Gets the firmware loader for the current connection session.
     * @param session
     * @return FirmwareLoader
     */
    private FirmwareLoader getFirmwareLoader(Session session) {
        return (FirmwareLoader)session.getProperty("firmware_loader");
    }
}

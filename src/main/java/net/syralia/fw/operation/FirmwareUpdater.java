package net.syralia.fw.operation;

import net.syralia.dp.api.Session;
import net.syralia.fw.application.FirmwareLoader;

/**
 * Processes a firmware update.  The device is updated by the firmware loader,
 * but after that, any number of tasks can be completed by the device loader.
 * Upon completion, the device loader is responsible for notifying listeners that
 * the update has completed.
 *
 */
public class FirmwareUpdater extends AbstractState {

    /**
     * Constructor
     * @param machine
     */
    public FirmwareUpdater(StateMachine machine) {
        super(machine);
    }

    /**
     * @see net.syralia.fw.operation.State#process()
     */
    public boolean process() {
        Session session = machine.getSession();
        machine.display("Updating device");
        // Requires the session property "firmware_loader" to hold a FirmwareLoader.
        getFirmwareLoader(session).updateFirmware();
        machine.setState(trans.next(this));
        // Returns false so the loop stops once the update has started. The loader's listener
        // callbacks resume the machine.
        return false;
    }

    /**
     * Gets the firmware loader
     * @param session
     * @return FirmwareLoader
     */
    private FirmwareLoader getFirmwareLoader(Session session) {
        return (FirmwareLoader)session.getProperty("firmware_loader");
    }

}

package net.syralia.fw.operation;

import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.fw.application.FirmwareManager;
import net.syralia.fw.application.ImageUnavailableException;

/**
 * Performs the firmware check from the last report data.
 *
 */
public class FirmwareChecker extends AbstractState {

    /** True if the device needs a firmware update */
    private boolean needsUpdate;

    /** True if there is no image available for this device */
    private boolean noImage;

    /**
     * Constructor
     * @param machine
     */
    public FirmwareChecker(StateMachine machine) {
        super(machine);
    }

    /**
     * Checks the firmware version stored in the last report
     */
    public boolean process() {
        // Cleared on each pass so a result from an earlier run of this state cannot carry over.
        needsUpdate = false;
        // With no registered FirmwareManager, the device reads as needing no update, and noImage
        // keeps its previous value.
        if(hasFirmwareManager()) {
            needsUpdate = checkUpdate(machine.getSession());
        }
        machine.setState(trans.next(this));
        return true;
    }

    /**
     * Get firmware update flag
     * @return boolean
     */
    public boolean needsUpdate() {
        return needsUpdate;
    }

    /**
     * Get no image flag
     * @return boolean
     */
    public boolean noImage() {
        return noImage;
    }

    /**
     * Checks to see if update is necessary.
     * @param session
     * @return boolean true if the device needs an update
     */
    private boolean checkUpdate(Session session) {
        noImage = false;
        try {
            // The firmware manager does the grunt work
            FirmwareManager firmwareManager = getFirmwareManager();
            // The extension lookup is repeated here and may return null, so it is checked again.
            if(firmwareManager==null) {
               return false;
            }
            return firmwareManager.needsUpdate(session);
        }
        catch(ImageUnavailableException e) {
            machine.log("No firmware image: " + e);
            noImage = true;
        }
        return false;
    }

    /**
     * Determines if there is a firmware manager to use
     * @return boolean true if device has firmware manager.
     */
    private boolean hasFirmwareManager() {
        return (getFirmwareManager()!=null);
    }

    /**
     * Gets the firmware manager
     * @return FirmwareManager
     */
    private FirmwareManager getFirmwareManager() {
        // The key must equal Startup.getName().
        return (FirmwareManager)
            ServerInfo.getInstance().getExtension("FirmwareManager");
    }
}

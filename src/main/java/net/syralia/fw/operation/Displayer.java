package net.syralia.fw.operation;

import net.syralia.dp.ddi.DDIMenu;
import net.syralia.dp.ddi.DeviceDI;

/**
 * This class insulates the firmware operations relative to display items on a
 * device.  The firmware operation is generic enough (stateless) that it doesn't
 * need to depend on full compliance with device display standards.  Therefore
 * ddi standards can change without impacting the firmware operation.
 *
 */
public class Displayer {

    private DeviceDI ddi;

    public Displayer(DeviceDI ddi) {
        this.ddi = ddi;
    }

    /**
     * Exceptions from the device propagate to the caller. StateMachine.display catches and logs
     * them.
     */
    public void display(String message) throws Exception {
        ddi.displayMessage(message);
    }

    public DDIMenu createMenu() {
        return ddi.createMenu();
    }

}

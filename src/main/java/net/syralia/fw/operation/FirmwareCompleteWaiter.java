package net.syralia.fw.operation;

import net.syralia.dp.api.Session;
import net.syralia.fw.application.DownloadListener;
import net.syralia.fw.application.FirmwareLoader;

/**
 * Waits for firmware to complete.  This class registers itself with the
 * FirmwareLoader, then waits for a response.
 *
 */
public class FirmwareCompleteWaiter extends AbstractState {

    /** Flag indicating that the firmware update has completed successfully */
    private boolean complete;
    /** Flag indicating that the firmware update has been aborted */
    private boolean aborted;

    /**
     * Constructor
     * @param machine
     */
    public FirmwareCompleteWaiter(StateMachine machine) {
        super(machine);
        // The listener is attached only here, at construction, so the loader must already be in
        // the session. With no loader, no callback ever resumes the machine.
        FirmwareLoader loader = getFirmwareLoader(machine.getSession());
        if(loader!=null) {
            loader.addListener(new FirmwareListener());
        }
    }

    /**
     * Moves to the next state; processing continues only once the update is complete
     */
    public boolean process() {
        // Advances before the outcome is known, so a callback's machine.process() runs the next
        // state.
        machine.setState(trans.next(this));
        // False until the listener sets complete, which stops the loop until a callback restarts
        // it.
        return complete;
    }

    /**
     * Was the update successful?
     * @return T/F
     */
    public boolean updateComplete() {
        return complete;
    }

    /**
     * Was the update aborted?
     * @return T/F
     */
    public boolean updateAborted() {
        return aborted;
    }

    /**
     * Gets the firmware loader
     * @param session
     * @return FirmwareLoader
     */
    private FirmwareLoader getFirmwareLoader(Session session) {
        return (FirmwareLoader)session.getProperty("firmware_loader");
    }

    /**
     * Local listener that is notified when the firmware update is complete
     *
     */
    public class FirmwareListener implements DownloadListener {
        /**
         * @see net.syralia.fw.application.DownloadListener#complete(net.syralia.dp.api.Session)
         */
        public void complete(Session session) {
            complete = true;
            machine.process();
        }
        /**
         * @see net.syralia.fw.application.DownloadListener#aborted(net.syralia.dp.api.Session)
         */
        public void aborted(Session session) {
            // An abort also resumes the machine. Later states tell it apart from success through
            // updateAborted().
            aborted = true;
            machine.process();
        }
    }
}

package net.syralia.fw.operation;

/**
 * Disconnects the device after an update or error
 *
 */
public class DeviceDisconnector extends AbstractState {
    /**
     * Constructor
     * @param machine
     */
    public DeviceDisconnector(StateMachine machine) {
        super(machine);
    }

    /**
     * Processes this state
     */
    public boolean process() {
        // Ends the device session before advancing. Processing still continues into the next
        // state.
        machine.getSession().done();
        machine.setState(trans.next(this));
        return true;
    }
}

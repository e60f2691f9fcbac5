package net.syralia.fw.operation;

/**
 * A disconnected device.  Use to end processing.
 *
 */
public class Disconnected extends AbstractState {

    public Disconnected(StateMachine machine) {
        super(machine);
    }

    /**
     * Moves to the next state and stops processing
     */
    public boolean process() {
        // Returning false ends the StateMachine.process loop, even though a next state has been
        // set.
        machine.setState(trans.next(this));
        // Force return here
        return false;
    }
}

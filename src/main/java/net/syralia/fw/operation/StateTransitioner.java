/*
 * Maps each state of the update process to the one that follows, creating a fresh state object for
 * the shared machine at every step. A machine begins with next(), which gives the connection
 * waiter, and calls next(state) after each state. The checker, the complete waiter and the reset
 * checker are asked for their outcome, so the branch taken depends on what those states hold when
 * they are passed in.
 */
package net.syralia.fw.operation;

/**
 * Gives the state that follows another.  Each state is created when it is
 * entered.
 */
public class StateTransitioner {

    private StateMachine machine;

    public StateTransitioner(StateMachine machine) {
        this.machine = machine;
    }

    /**
     * @return the first state
     */
    public State next() {
        return new ConnectionWaiter(machine);
    }

    /**
     * @return the state after the one given
     */
    public State next(State state) {
        if(state instanceof ConnectionWaiter) {
            return new FirmwareChecker(machine);
        }
        if(state instanceof FirmwareChecker) {
            return ((FirmwareChecker)state).needsUpdate()
                ? new FirmwareUpdater(machine) : new Disconnected(machine);
        }
        if(state instanceof FirmwareUpdater) {
            return new FirmwareCompleteWaiter(machine);
        }
        if(state instanceof FirmwareCompleteWaiter) {
            return ((FirmwareCompleteWaiter)state).updateAborted()
                ? new DeviceDisconnector(machine) : new ResetChecker(machine);
        }
        if(state instanceof ResetChecker) {
            return ((ResetChecker)state).needsReset()
                ? new DeviceResetter(machine) : new DeviceDisconnector(machine);
        }
        if(state instanceof DeviceResetter) {
            return new DeviceDisconnector(machine);
        }
        // Any state not matched above, such as DeviceDisconnector or Disconnected itself, is
        // followed by Disconnected.
        return new Disconnected(machine);
    }
}

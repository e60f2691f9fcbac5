package net.syralia.fw.operation;

/**
 * A state that knows its machine and the machine's transitioner.
 */
public abstract class AbstractState implements State {

    protected StateMachine machine;

    protected StateTransitioner trans;

    public AbstractState(StateMachine machine) {
        this.machine = machine;
        this.trans = machine.getTrans();
    }
}

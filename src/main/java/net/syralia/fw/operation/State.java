package net.syralia.fw.operation;

/**
 * A state of the firmware update process.
 */
public interface State {

    /**
     * Processes this state.
     * @return true if the machine is to run the next state now.
     */
    boolean process();
}

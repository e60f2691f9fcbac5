package net.syralia.fw.operation;

import net.syralia.dp.api.Loggable;
import net.syralia.dp.api.Session;
import net.syralia.dp.apicomp.log.DebugApp;
import net.syralia.dp.apicomp.log.MinorLog;
import net.syralia.dp.apicomp.log.StatLog;

/**
 * The state machine which dictates the firmware update process
 *
 */
public class StateMachine {

    // The current state
    private State state;

    // Used to transition to and from states
    private StateTransitioner trans;

    // Used to display items on the device
    private Displayer displayer;

    // The device session currently being handled
    private Session session;

    /**
     * Constructor
     */
    public StateMachine(Session session, Displayer displayer) {
        this.session = session;
        this.displayer = displayer;
        trans = new StateTransitioner(this);
        // The transitioner takes this machine, so it is built first. Its no-argument next()
        // supplies the starting state.
        state = trans.next();
    }

    /**
     * Gets the current state
     * @return State
     */
    public State getState() {
        return state;
    }

    /**
     * Sets the current state
     * @param state
     */
    public void setState(State state) {
        logDebug("State: " + this.state + " going to: " + state);
        this.state = state;
    }

    /**
     * Gets the state transitioner
     * @return StateTransitioner
     */
    public StateTransitioner getTrans() {
        return trans;
    }

    /**
     * Continues processing state machine
     */
    public void process() {
        // Runs states until one returns false. After that, nothing happens until something calls
        // process() again, such as a loader callback.
        boolean keepGoing = true;
        while(keepGoing) {
            // Each state shown sets its successor before returning, so the next iteration runs the
            // new state.
            keepGoing = state.process();
        }
    }

    /**
     * Gets the session
     * @return Session
     */
    public Session getSession() {
        return session;
    }

    /**
     * Sets the displayer
     * @param displayer
     */
    public void setDisplayer(Displayer displayer) {
        this.displayer = displayer;
    }

    /**
     * Displays a message on the device
     * @param message
     */
    public void display(String message) {
        // Display failures are logged and never interrupt the update flow.
        try {
            displayer.display(message);
        }
        catch(Exception e) {
            // Just log the error.
            log(e.getMessage());
        }
    }

    /**
     * Gets the displayer for the device
     * @return Displayer
     */
    public Displayer getDisplayer() {
        return displayer;
    }

    /**
     * Logs a message to the session log.
     * @param logMessage
     */
    public void log(String logMessage) {
        // The three log methods differ only in the log category passed with the entry.
        session.log(logMessage, new MinorLog(this));
    }

    /**
     * Logs a debug message to the session log.
     * @param logMessage
     */
    public void logDebug(String logMessage) {
        session.log(logMessage, new DebugApp(this));
    }

    /**
     * Logs an item
     * @param loggable
     */
    public void log(Loggable loggable) {
        session.log(loggable, new StatLog(this));
    }
}

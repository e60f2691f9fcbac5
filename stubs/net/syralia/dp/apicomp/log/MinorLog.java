/* Stand-in for the host server's session log type of a minor event. */
package net.syralia.dp.apicomp.log;

public class MinorLog extends LogType {

    public MinorLog(Object source) {
        super(source);
    }
}

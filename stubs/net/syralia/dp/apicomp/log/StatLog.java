/* Stand-in for the host server's session log type of a statistics item. */
package net.syralia.dp.apicomp.log;

public class StatLog extends LogType {

    public StatLog(Object source) {
        super(source);
    }
}

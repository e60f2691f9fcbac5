/* Stand-in for the host server's session log type of an application's debug message. */
package net.syralia.dp.apicomp.log;

public class DebugApp extends LogType {

    public DebugApp(Object source) {
        super(source);
    }
}

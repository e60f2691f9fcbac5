/* Stand-in for the host server's session log types: where an entry comes from, and its kind. */
package net.syralia.dp.apicomp.log;

public abstract class LogType {

    private final Object source;

    protected LogType(Object source) {
        this.source = source;
    }

    public Object getSource() {
        return source;
    }
}

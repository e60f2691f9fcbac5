/* Stand-in for the host server's log: one line to standard error for each entry. */
package net.syralia.util.log;

public class Log {

    public static void log(Object source, String message, int level, int category) {
        System.err.println("[" + level + "/" + category + "] " + name(source) + ": " + message);
    }

    public static void log(Object source, String message) {
        System.err.println(name(source) + ": " + message);
    }

    private static String name(Object source) {
        return source == null ? "-" : source.getClass().getSimpleName();
    }
}

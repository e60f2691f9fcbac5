/* Stand-in for the host server's API: marks an item a session can log. */
package net.syralia.dp.api;

public interface Loggable {
}

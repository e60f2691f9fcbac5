/* Stand-in for the host server's API: marks an application a plug-in registers. */
package net.syralia.dp.api;

public interface Application {
}

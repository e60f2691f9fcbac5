/* Stand-in for the host server's group manager failure; the in-memory groups never fail. */
package net.syralia.dp.apisrvint;

public class GroupManagerException extends Exception {
}

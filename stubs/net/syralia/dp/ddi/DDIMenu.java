/* Stand-in for the host server's device display menu; the firmware update shows none. */
package net.syralia.dp.ddi;

public class DDIMenu {
}

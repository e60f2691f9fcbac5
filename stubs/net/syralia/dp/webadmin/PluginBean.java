/* Stand-in for the host web admin's API: marks what a plug-in action gives the device type page. */
package net.syralia.dp.webadmin;

public interface PluginBean {
}

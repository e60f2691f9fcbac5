/* Stand-in for the host web admin's API: a plug-in's part of the device type page. */
package net.syralia.dp.webadmin;

import javax.servlet.http.HttpServletRequest;

public interface PluginAction {

    /** @return the plug-in's name on the page */
    String getPlugin();

    /** @return what the page shows of that device type */
    PluginBean load(String deviceType);

    /** Takes what the page submitted for that device type. */
    void save(String deviceType, HttpServletRequest request);
}

/* Stand-in for the host web admin's save of the device type page: each registered plug-in action saves. */
package net.syralia.dp.webadmin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.http.HttpServletRequest;

public class SaveDeviceTypeAction {

    private static final List<PluginAction> actions = new CopyOnWriteArrayList<>();

    public static void registerPluginAction(PluginAction action) {
        actions.add(action);
    }

    public static void unregisterPluginAction(PluginAction action) {
        actions.remove(action);
    }

    public static void save(String deviceType, HttpServletRequest request) {
        for (PluginAction action : actions) {
            action.save(deviceType, request);
        }
    }
}

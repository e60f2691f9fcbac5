/* Stand-in for the host web admin's device type page: it shows what each registered plug-in action loads. */
package net.syralia.dp.webadmin;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EditDeviceTypeAction {

    private static final List<PluginAction> actions = new CopyOnWriteArrayList<>();

    public static void registerPluginAction(PluginAction action) {
        actions.add(action);
    }

    public static void unregisterPluginAction(PluginAction action) {
        actions.remove(action);
    }

    /** @return each registered plug-in's bean for that device type, by plug-in name */
    public static Map<String, PluginBean> load(String deviceType) {
        Map<String, PluginBean> beans = new LinkedHashMap<>();
        for (PluginAction action : actions) {
            beans.put(action.getPlugin(), action.load(deviceType));
        }
        return beans;
    }
}

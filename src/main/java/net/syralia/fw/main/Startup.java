/*
 * Entry point for the firmware update plugin, driven by the plugin host through start,
 * pluginsLoaded and shutdown. start loads the properties file, runs the installer, registers a
 * FirmwareManager as a server extension, maps the WebAdmin path, installs an OperationStrategy for
 * new connections and hooks one FirmwarePluginAction into device-type edit and save. shutdown
 * removes the action hooks, the extension and the path mapping. The string from getName is the key
 * shared by the extension, the mapped application and the server lookup.
 */
package net.syralia.fw.main;

import net.syralia.dp.api.PluginModule;
import net.syralia.dp.api.Server;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.webadmin.EditDeviceTypeAction;
import net.syralia.dp.webadmin.SaveDeviceTypeAction;
import net.syralia.fw.application.FirmwareManager;
import net.syralia.fw.extension.Installer;
import net.syralia.fw.operation.OperationStrategy;
import net.syralia.fw.webadmin.FirmwarePluginAction;
import net.syralia.util.log.Log;

/**
 * Starting point for firmware update plugin
 *
 */
public class Startup implements PluginModule {

    /** Target path in the WebAdmin context */
    private static final String PATH = "firmware-update";
    /** Name of firmware plugin properties file */
    private static final String PROPERTIES_FILE = "firmware.properties";

    /**
     * Kept so shutdown can unregister the same instance that start registered; it is null before
     * start and after shutdown.
     */
    private FirmwarePluginAction firmwarePluginAction;


    /**
     * Initial starting point for firmware plugin
     */
    public void start() {
        // pre-plugin setup
        loadProperties();
        new Installer().install();
        ServerInfo serverInfo = getServerInfo();
        // FirmwareChecker looks this extension up by the literal "FirmwareManager", so it must
        // match getName or every check finds no manager and reports no update needed.
        serverInfo.registerExtension(getName(),new FirmwareManager());

        // Add Web Admin
        serverInfo.addMappedApplication(PATH, getName());

        // Set new connection strategy
        serverInfo.getServer(getName()).setNewConnectionStrategy(
            new OperationStrategy());
        firmwarePluginAction = new FirmwarePluginAction();
        // One shared instance is registered with both the edit and save actions, so it is called
        // from both pages.
        EditDeviceTypeAction.registerPluginAction(firmwarePluginAction);
        SaveDeviceTypeAction.registerPluginAction(firmwarePluginAction);

        Log.log(this, "Started " + getName() + ".", 2, 66);
    }

    public void pluginsLoaded() {
        // do nothing
    }

    /**
     * Shutdown the plugin and do a little housekeeping
     */
    public void shutdown() {
        // Unregisters the instance saved at start from both actions, mirroring the order of
        // registration.
        EditDeviceTypeAction.unregisterPluginAction(firmwarePluginAction);
        SaveDeviceTypeAction.unregisterPluginAction(firmwarePluginAction);
        firmwarePluginAction = null;

        ServerInfo serverInfo = getServerInfo();
        // Both removals use the same name and path constants as registration, so they undo exactly
        // what start added.
        serverInfo.unRegisterExtension(getName());
        serverInfo.removeMappedApplication(PATH);
    }

    /**
     * Loads firmware properties
     */
    private void loadProperties() {
        try {
            getServerInfo().loadProperties(PROPERTIES_FILE);
        }
        catch(ServerInfo.LoadPropertiesException e) {
            // A properties load failure is only logged, and start continues with install and
            // registration.
            Log.log(this, "Exception loading " + getName()
                + " properties: " + e.toString(),
                4, 64);
        }
    }

    // Helper methods /////////////////////////////////////////////////
    private String getName() {
        return "FirmwareManager";
    }
    private Server getServer(String name) {
        return getServerInfo().getServer(name);
    }
    private ServerInfo getServerInfo() {
        return ServerInfo.getInstance();
    }

}

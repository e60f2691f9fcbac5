/*
 * Stand-in for the host server's information singleton: its settings, registered extensions,
 * mapped web admin applications, server and device manager.
 */
package net.syralia.dp.apicomp;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import net.syralia.dp.api.Server;
import net.syralia.dp.api.srvint.DeviceManager;
import net.syralia.dp.apisrvint.GroupManager;
import net.syralia.dp.db.ConfigDB;

public class ServerInfo {

    private static ServerInfo instance = new ServerInfo();

    private final Map<String, Object> extensions = new ConcurrentHashMap<>();
    private final Map<String, String> applications = new ConcurrentHashMap<>();
    private final Server server = new Server();
    private final DeviceManager deviceManager = new DeviceManager();

    public static ServerInfo getInstance() {
        return instance;
    }

    /** Boots the server afresh: an empty database, no devices, and its group manager. */
    public static ServerInfo boot() {
        ConfigDB.clear();
        instance = new ServerInfo();
        instance.registerExtension("GroupManager", new GroupManager());
        return instance;
    }

    /**
     * Reads a properties file from the class path into the system properties; a value given
     * on the command line (-D) wins.
     */
    public void loadProperties(String file) throws LoadPropertiesException {
        Properties properties = new Properties();
        try (InputStream in = ServerInfo.class.getClassLoader().getResourceAsStream(file)) {
            if (in == null) {
                throw new LoadPropertiesException(file + " not found on the class path");
            }
            properties.load(in);
        } catch (IOException e) {
            throw new LoadPropertiesException(file + ": " + e.getMessage());
        }
        for (String key : properties.stringPropertyNames()) {
            if (System.getProperty(key) == null) {
                System.setProperty(key, properties.getProperty(key));
            }
        }
    }

    public void registerExtension(String name, Object extension) {
        extensions.put(name, extension);
    }

    public void unRegisterExtension(String name) {
        extensions.remove(name);
    }

    public Object getExtension(String name) {
        return extensions.get(name);
    }

    public void addMappedApplication(String path, String name) {
        applications.put(path, name);
    }

    public void removeMappedApplication(String path) {
        applications.remove(path);
    }

    /** @return the application mapped at that web admin path, or null */
    public String getMappedApplication(String path) {
        return applications.get(path);
    }

    /** This host runs one server, for every application. */
    public Server getServer(String name) {
        return server;
    }

    public DeviceManager getDeviceManager() {
        return deviceManager;
    }

    public static class LoadPropertiesException extends Exception {
        public LoadPropertiesException(String message) {
            super(message);
        }
    }
}

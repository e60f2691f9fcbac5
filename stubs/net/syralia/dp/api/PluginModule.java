/* Stand-in for the host server's API: a plug-in the server loads and starts. */
package net.syralia.dp.api;

public interface PluginModule {

    void start();

    void pluginsLoaded();

    void shutdown();
}

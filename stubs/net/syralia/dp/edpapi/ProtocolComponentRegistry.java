/* Stand-in for the host server's registry of installed protocol extensions. */
package net.syralia.dp.edpapi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.syralia.dp.api.InstallableProtocolExtension;

public class ProtocolComponentRegistry {

    private static final ProtocolComponentRegistry instance = new ProtocolComponentRegistry();

    private final Map<String, InstallableProtocolExtension> extensions = new ConcurrentHashMap<>();

    public static ProtocolComponentRegistry getInstance() {
        return instance;
    }

    /** Installs the extension under its name; its component classes must load. */
    public void installProtocolExtension(InstallableProtocolExtension extension) {
        extension.getFacilityClassName();
        extension.getConnectorClassName();
        extensions.put(extension.getName(), extension);
    }

    public List<InstallableProtocolExtension> getExtensions() {
        return new ArrayList<>(extensions.values());
    }
}

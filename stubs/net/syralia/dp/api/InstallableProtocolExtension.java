/* Stand-in for the host server's API: a protocol extension, its facility and its connector. */
package net.syralia.dp.api;

public interface InstallableProtocolExtension {

    String getName();

    String getFacilityClassName();

    String getFacilityName();

    int getFacilitySubchannel();

    String getConnectorClassName();

    String getConnectorName();
}

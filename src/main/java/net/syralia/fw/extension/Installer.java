package net.syralia.fw.extension;

import net.syralia.dp.api.InstallableProtocolExtension;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.edpapi.ProtocolComponentRegistry;
import net.syralia.util.log.Log;

/*************************************************************************
 * Installs the Firmware Protocol Extension.
 */
public class Installer implements InstallableProtocolExtension  {

    // Unique Firmware Protocol Extension Name
    private static final String NAME = "FWPE";

    // Facility and Connector classes, looked up by name on first use.
    static Class facilityClass;
    /**
     * Both class fields are static and are filled lazily without locking, so all installers share
     * one cached Class per component.
     */
    static Class connectorClass;

    // ~ Constructor(s)
    // ********************************************************************

    /*********************************************************************
     * Constructor
     */
    public Installer () { }


    // ~ Instance Method(s)
    // ********************************************************************

    /*********************************************************************
     * Install this ProtocolExtension into the ServerInfo and PCR of this
     * EDP instance.
     */
    public void install() {
        installExtension();
        // The message is logged only after installation returns normally; an exception from
        // installExtension skips it.
        Log.log(this, "Installed Firmware Protocol Extension.",
               1,
               8256);
    }

    /*********************************************************************
     * Get the Name of this ProtocolExtension.
     *
     * @return (String) the Name
     */
    public String getName() {
        return NAME;
    }

    /*********************************************************************
     * Get the name of the Class containing the implementation of the
     * Facility component associated with this ProtocolExtension.
     *
     * @return (String) the name of the Facility implementation class
     */
    public String getFacilityClassName() {
        if (null == facilityClass) {
            // The class is loaded by this literal name, so renaming or moving FirmwareFacility
            // means changing this string. If the class cannot be found, the call fails with
            // NoClassDefFoundError.
            facilityClass = loadClass("net.syralia.fw.extension.FirmwareFacility");
        }
        return facilityClass.getName();
    }

    /*********************************************************************
     * Get the Facility component name associated with this extension.
     *
     * @return (String) the Facility component name.
     */
    public String getFacilityName() {
        return "facility_firmware";
    }

    /*********************************************************************
     * Get Facility of the subchannel associated with this extension.
     *
     * @return (int) the subchannel service specified to initialize the
     *  Facility component.
     */
    public int getFacilitySubchannel() {
        return 112;
    }

    /*********************************************************************
     * Get the name of the Class containing the implementation of the
     * Connector component associated with this ProtocolExtension.
     *
     * @return (String) the name of the Connector implementation class
     */
    public String getConnectorClassName() {
        if (null == connectorClass) {
            // The same rule applies here: the literal must match the connector class, or
            // NoClassDefFoundError is thrown.
            connectorClass = loadClass("net.syralia.fw.extension.FirmwareConnector");
        }
        return connectorClass.getName();
    }

    /*********************************************************************
     * Get the Connector component name associated with this extension.
     *
     * @return (String) the Connector component name.
     */
    public String getConnectorName() {
        return "connector_fw";
    }

    /******************************************************************
     * Register this extension and install it into the
     * ProtocolComponentRegistry.
     *
     */
    private void installExtension() {

        // The extension is registered with ServerInfo under NAME before the registry installs it.
        registerExtension();

        getPCR().installProtocolExtension(this);

    }

    /******************************************************************
     * Return the ProtocolComponentRegistry instance.
     *
     */
    private ProtocolComponentRegistry getPCR() {
        return ProtocolComponentRegistry.getInstance();
    }


    /******************************************************************
     * Register this ProtocolExtension for installation into the server.
     *
     */
    private void registerExtension() {
        getServerInfo().registerExtension
           (getName(), this);
    }

    /******************************************************************
     * Get the ServerInfo instance for this class to interact with server
     * EDP information.
     *
     */
    private ServerInfo getServerInfo () {
        return ServerInfo.getInstance();
    }


    /*********************************************************************
     * Load the named class, rethrowing a missing class as
     * NoClassDefFoundError.
     *
     * @param className
     *
     * @return (Class)
     */
    static Class loadClass( String className ) {
        try {
            return Class.forName( className );
        } catch ( ClassNotFoundException exception ) {
            // The checked exception is rethrown as an Error carrying its message, so callers of
            // the class-name getters need no catch clause.
            throw new NoClassDefFoundError( exception.getMessage() );
        }
    }
}

/*
 * Boots the host and starts the plug-in by hand, checks each thing it registers, then shuts it
 * down and checks that each registration is gone.
 */
package net.syralia.fw.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.edpapi.ProtocolComponentRegistry;
import net.syralia.dp.webadmin.EditDeviceTypeAction;
import net.syralia.fw.PluginHost;
import net.syralia.fw.application.FirmwareManager;
import net.syralia.fw.extension.Installer;
import net.syralia.fw.webadmin.FirmwareInfo;
import net.syralia.host.SimulatedDevice;

import org.junit.Test;

public class StartupTest {

    @Test
    public void startRegistersThePluginAndShutdownTakesItAway() throws Exception {
        // Cleared first, so the check below shows that start itself sets the chunk size to 1024
        // when none is given.
        System.clearProperty("firmware.download.chunksize");
        PluginHost host = new PluginHost();
        host.before();
        ServerInfo server = ServerInfo.getInstance();

        assertEquals("1024", System.getProperty("firmware.download.chunksize"));
        assertTrue(server.getExtension("FWPE") instanceof Installer);
        // FWPE is the first extension in the protocol component registry.
        assertEquals("FWPE", ProtocolComponentRegistry.getInstance().getExtensions().get(0).getName());
        assertTrue(server.getExtension("FirmwareManager") instanceof FirmwareManager);
        assertEquals("FirmwareManager", server.getMappedApplication("firmware-update"));
        assertTrue(EditDeviceTypeAction.load("badge").get("firmware") instanceof FirmwareInfo);
        SimulatedDevice device = PluginHost.device("d1", 0x01000000);
        PluginHost.connect(device);
        // No pack was uploaded in this test, so the device sees only the checking message.
        assertEquals(Arrays.asList("Checking firmware..."), device.getDisplayed());

        host.after();
        assertNull(server.getExtension("FirmwareManager"));
        assertNull(server.getMappedApplication("firmware-update"));
        // After shutdown, the badge type page carries no firmware entry.
        assertTrue(EditDeviceTypeAction.load("badge").isEmpty());
    }
}

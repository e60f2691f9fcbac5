/*
 * Checks the FirmwareManager's per-device status queries after two packs are uploaded and a device
 * on 1.0.0 connects, and what those queries give for an unknown device.
 */
package net.syralia.fw.application;

import static net.syralia.fw.PluginHost.connect;
import static net.syralia.fw.PluginHost.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.fw.PluginHost;

import org.junit.Rule;
import org.junit.Test;

public class FirmwareManagerTest {

    @Rule
    public PluginHost host = new PluginHost();

    @Test
    public void statusGivesEachTargetsVersionPendingVersionAndLastUpdate() throws Exception {
        host.uploadPack(null, "1.0.0");
        host.uploadPack(null, "1.1.0");
        connect(device("b1", 0x01000000));
        FirmwareManager manager = (FirmwareManager) ServerInfo.getInstance().getExtension("FirmwareManager");
        assertEquals(Arrays.asList(1), manager.getTargetList("b1"));
        assertEquals(0x01000000, manager.getTargetVersion("b1", 1));
        // Until a pack names 1.0.0 as its old version, nothing is pending and zero comes back.
        assertEquals(0, manager.getTargetPendingVersion("b1", 1));
        assertNotNull(manager.getTargetLastUpdate("b1", 1));

        host.uploadPack("1.0.0", "1.2.0");
        // The new pack upgrades from 1.0.0, so 1.2.0 (0x01020000) becomes pending without the
        // device reconnecting.
        assertEquals(0x01020000, manager.getTargetPendingVersion("b1", 1));

        assertTrue(manager.getTargetList("nobody").isEmpty());
        // An unknown device gives an empty target list, -1 for the version and null for the last
        // update.
        assertEquals(-1, manager.getTargetVersion("nobody", 1));
        assertNull(manager.getTargetLastUpdate("nobody", 1));
    }
}

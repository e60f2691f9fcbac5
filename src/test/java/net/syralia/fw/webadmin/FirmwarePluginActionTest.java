/*
 * Checks the firmware plug-in's device type pages: the edit action's "firmware" model lists each
 * target's versions, and the save action applies request parameters named by target and version.
 * The @Before upload gives every test badge target 1 with versions 1.0.0 and 1.1.0, plus a path
 * from the first to the second. The helpers read the model back and ask FirmwareFromDatabase where
 * a badge on target 1 would be moved.
 */
package net.syralia.fw.webadmin;

import static net.syralia.fw.PluginHost.connect;
import static net.syralia.fw.PluginHost.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.GroupManager;
import net.syralia.dp.webadmin.EditDeviceTypeAction;
import net.syralia.dp.webadmin.SaveDeviceTypeAction;
import net.syralia.fw.PluginHost;
import net.syralia.fw.application.FirmwareFromDatabase;
import net.syralia.fw.application.FirmwareTarget;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class FirmwarePluginActionTest {

    @Rule
    public PluginHost host = new PluginHost();

    @Before
    public void uploadTwoVersions() throws Exception {
        // A null first argument uploads 1.0.0 with no old version. The second upload names 1.0.0
        // as its old version, which is where the path "to 1.1.0" on 1.0.0 comes from.
        host.uploadPack(null, "1.0.0");
        host.uploadPack("1.0.0", "1.1.0");
    }

    /**
     * Calls load on every call rather than keeping one model, so each lookup sees what the last
     * save or connection changed.
     */
    private static List targets() {
        return ((FirmwareInfo) EditDeviceTypeAction.load("badge").get("firmware")).getTargetList();
    }

    /**
     * The arguments are list positions, not numbers from the packs: version(0, 0) is the first
     * target's first version, which the overview test shows is the newest.
     */
    private static VersionInfo version(int target, int index) {
        return (VersionInfo) ((TargetInfo) targets().get(target)).getVersionList().get(index);
    }

    /**
     * hasReplacementFor is called only for what it writes into the target. With a path from
     * oldVersion, the version becomes that path's new one; with none, the tests expect it to stay
     * 0.
     */
    private static FirmwareTarget path(int oldVersion) {
        FirmwareTarget target = new FirmwareTarget();
        target.setDeviceType("badge");
        target.setTarget(1);
        target.setOldVersion(oldVersion);
        new FirmwareFromDatabase().hasReplacementFor(target);
        return target;
    }

    /**
     * Arguments come as name, value pairs; an odd count makes the loop read past the end and throw
     * ArrayIndexOutOfBoundsException.
     */
    private static void save(String... namesAndValues) {
        MockHttpServletRequest request = new MockHttpServletRequest();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            request.addParameter(namesAndValues[i], namesAndValues[i + 1]);
        }
        SaveDeviceTypeAction.save("badge", request);
    }

    @Test
    public void overviewShowsVersionsNewestFirstWithDevicesAndPaths() throws Exception {
        // 0x01010000 is the value the third test reads back after saving "to 1.1.0", so b1 counts
        // as one device on 1.1.0 and none on 1.0.0.
        connect(device("b1", 0x01010000));
        assertEquals("1", ((TargetInfo) targets().get(0)).getTarget());
        VersionInfo newest = version(0, 0);
        assertEquals("1.1.0", newest.getVersion());
        assertEquals(1, newest.getDevices());
        assertEquals("v1.1.0", newest.getDescription());
        assertEquals("None", newest.getUpgradePath());
        VersionInfo oldest = version(0, 1);
        assertEquals("1.0.0", oldest.getVersion());
        assertEquals(0, oldest.getDevices());
        assertEquals("to 1.1.0", oldest.getUpgradePath());
        assertEquals("None", oldest.getGroupQualifier());
    }

    @Test
    public void optionsAreTheNewerVersionsThenNoneAndUnknownCountsTheRest() throws Exception {
        // 1.2.0 has no old version, so it becomes a third version at index 0 that no path reaches
        // yet.
        host.uploadPack(null, "1.2.0");
        ((GroupManager) ServerInfo.getInstance().getExtension("GroupManager")).setGroup("lab", Arrays.asList("b1"));
        connect(device("b1", 0x01010000));
        connect(device("b2", 0x01010000));
        // b3 is known to the device manager but never connects, so it has no recorded firmware; c1
        // has another type and counts nowhere on the badge page.
        ServerInfo.getInstance().getDeviceManager().addDevice("b3", "badge");
        ServerInfo.getInstance().getDeviceManager().addDevice("c1", "cup");

        // A version's options are the newer versions, newest first, then "None": 1.2.0 gets only
        // "None" and 1.0.0 gets three.
        assertEquals(Arrays.asList("None"), version(0, 0).getUpgradePathOptions());
        assertEquals(Arrays.asList("to 1.2.0", "None"), version(0, 1).getUpgradePathOptions());
        assertEquals(Arrays.asList("to 1.2.0", "to 1.1.0", "None"), version(0, 2).getUpgradePathOptions());
        assertEquals(Arrays.asList("None", "lab"), version(0, 2).getGroupQualifierOptions());
        // The second row gathers badge devices with no recorded firmware: only b3, since b1 and b2
        // report 1.1.0.
        TargetInfo unknown = (TargetInfo) targets().get(1);
        assertEquals("Unknown", unknown.getTarget());
        assertEquals(1, ((VersionInfo) unknown.getVersionList().get(0)).getDevices());
    }

    @Test
    public void saveSetsAndRemovesPathsAndRemovesImages() throws Exception {
        // Names have the form t<target>.v<version>.<field>. Saving "None" for 1.0.0 drops the path
        // the @Before upload made, so path() leaves the version at 0.
        save("t1.v1.0.0.upgradePath", "None");
        assertEquals(0, path(0x01000000).getVersion());

        save("t1.v1.0.0.upgradePath", "to 1.1.0", "t1.v1.0.0.groupQualifier", "lab");
        FirmwareTarget path = path(0x01000000);
        assertEquals(0x01010000, path.getVersion());
        assertEquals("lab", path.getGroupQualifier());

        // Removing the 1.1.0 image also removes the path that led to it, while the 1.0.0 image
        // stays listed.
        save("t1.v1.1.0.remove", "yes");
        assertEquals(0, path(0x01000000).getVersion());
        assertNull(new FirmwareFromDatabase().getDescription("badge", 1, 0x01010000));
        assertFalse(new FirmwareFromDatabase().getVersions("badge", 1).contains(0x01010000));
        assertTrue(new FirmwareFromDatabase().getVersions("badge", 1).contains(0x01000000));
    }
}

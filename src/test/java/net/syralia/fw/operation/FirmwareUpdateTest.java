/*
 * Runs whole update sessions. Before each test, packs for 1.0.0 and for an upgrade path from 1.0.0
 * to 1.1.0 are uploaded. Simulated badge devices then connect, and the tests check what they
 * display, which version they end on, whether the session was closed and what the server recorded.
 * The cases are a normal update, no update, a group qualifier, an aborted download, and the
 * asynchronous acknowledge setting, which needs a separate server process.
 */
package net.syralia.fw.operation;

import static net.syralia.fw.PluginHost.connect;
import static net.syralia.fw.PluginHost.device;
import static net.syralia.fw.PluginHost.image;
import static net.syralia.fw.PluginHost.info;
import static net.syralia.fw.PluginHost.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

import net.syralia.dp.apicomp.DeviceMember;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apiint.ConnectionSession;
import net.syralia.dp.apisrvint.DeviceFirmware;
import net.syralia.dp.apisrvint.GroupManager;
import net.syralia.dp.webadmin.SaveDeviceTypeAction;
import net.syralia.fw.PluginHost;
import net.syralia.fw.application.FirmwareLoader;
import net.syralia.fw.application.FirmwareManager;
import net.syralia.host.SimulatedDevice;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class FirmwareUpdateTest {

    private static final int V100 = 0x01000000;
    private static final int V110 = 0x01010000;

    @Rule
    public PluginHost host = new PluginHost();

    @Before
    public void uploadAnUpgradePath() throws Exception {
        host.uploadPack(null, "1.0.0");
        host.uploadPack("1.0.0", "1.1.0");
    }

    /**
     * The firmware the device manager stored for target 1 of that device, or null when none was
     * recorded.
     */
    private static DeviceFirmware recorded(String id) {
        return ServerInfo.getInstance().getDeviceManager().getDeviceFirmware(new DeviceMember(id), 1);
    }

    @Test
    public void aConnectingDeviceIsUpdatedResetAndDisconnected() throws Exception {
        SimulatedDevice device = device("b1", V100);
        ConnectionSession session = connect(device);
        assertEquals(Arrays.asList("Checking firmware...", "Updating device", "Firmware update successful",
            "Resetting device..."), device.getDisplayed());
        assertEquals(V110, (int) device.getVersions().get(1));
        // A reset is followed by the disconnector, which leaves the session done.
        assertTrue(session.isDone());
    }

    @Test
    public void noUpdateRecordsTheVersionAndEndsWithoutADisconnect() throws Exception {
        ConnectionSession session = connect(device("b1", V110));
        assertEquals(V110, recorded("b1").getVersion());
        // With no update, the checker leads straight to Disconnected, not to DeviceDisconnector,
        // and the session stays open.
        assertFalse(session.isDone());
    }

    @Test
    public void theLoaderTellsOfTheResetBeforeTheDownloadStarts() throws Exception {
        ConnectionSession session = connect(device("b1", V110));
        host.uploadPack("1.1.0", "1.2.0");
        FirmwareLoader loader = new FirmwareLoader(session);
        session.setProperty(FirmwareLoader.FWL_NAME, loader);
        assertTrue(((FirmwareManager) ServerInfo.getInstance().getExtension("FirmwareManager")).needsUpdate(session));
        // The loader is made and stored on the session by hand once a 1.1.0 to 1.2.0 pack exists;
        // needsReset is already true after needsUpdate finds that pack, before any download.
        assertTrue(loader.needsReset());
    }

    @Test
    public void aGroupQualifierHoldsBackDevicesOutsideTheGroup() throws Exception {
        ((GroupManager) ServerInfo.getInstance().getExtension("GroupManager")).setGroup("lab", Arrays.asList("b2"));
        MockHttpServletRequest request = new MockHttpServletRequest();
        // Parameter names join the target t1 and version v1.0.0 with the field set; this points
        // 1.0.0 at 1.1.0 only for the lab group.
        request.addParameter("t1.v1.0.0.upgradePath", "to 1.1.0");
        request.addParameter("t1.v1.0.0.groupQualifier", "lab");
        SaveDeviceTypeAction.save("badge", request);

        SimulatedDevice inside = device("b2", V100);
        connect(inside);
        SimulatedDevice outside = device("b3", V100);
        connect(outside);
        assertEquals(V110, (int) inside.getVersions().get(1));
        assertEquals(V100, (int) outside.getVersions().get(1));
        // b3 is outside lab, so it keeps 1.0.0, and that version is still recorded.
        assertEquals(V100, recorded("b3").getVersion());
    }

    @Test
    public void anAbortedDownloadDisconnectsWithoutAReset() throws Exception {
        SimulatedDevice device = new SimulatedDevice("b1", "badge") {
            public synchronized List<byte[]> answer(int subchannel, byte[] data) {
                List<byte[]> answers = super.answer(subchannel, data);
                // When the device answers a message starting with 0x05, the seventh byte of its
                // first reply is set to 1, and by the test's assertions the download then aborts.
                if (data[0] == 0x05) {
                    answers.get(0)[6] = 1;
                }
                return answers;
            }
        };
        device.setVersion(1, V100);
        ConnectionSession session = connect(device);
        assertTrue(session.isDone());
        // The aborted download goes to the disconnector without a reset, shows no success message
        // and records no firmware.
        assertEquals(Arrays.asList("Checking firmware...", "Updating device"), device.getDisplayed());
        assertEquals(V100, (int) device.getVersions().get(1));
        assertNull(recorded("b1"));
    }

    @Test
    public void asyncAcknowledgesSetInCapitalsStillUpdateTheDevice() throws Exception {
        File pack = File.createTempFile("pack", ".zip");
        pack.deleteOnExit();
        Files.write(pack.toPath(), zip("fw.xml", info("badge", "1", "1.0.0", "1.1.0", null), "fw.img", image(2500)));
        // The setting is read once, when the facility's class loads, so it takes a server of its own.
        Process server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "-Dfirmware.download.ack.block=ASYNC",
            "net.syralia.host.Console").redirectError(ProcessBuilder.Redirect.DISCARD).start();
        // Closing the stream at the end of the try ends the console's input after the upload and
        // connect commands.
        try (OutputStream commands = server.getOutputStream()) {
            commands.write(("upload " + pack + "\nconnect b1 badge 1=1.0.0\n").getBytes());
        }
        // Reads the console's output until the stream ends and expects b1 to be reported at 1.1.0
        // on target 1.
        String shown = new String(server.getInputStream().readAllBytes());
        assertTrue(shown, shown.contains("b1 1=1.1.0"));
    }
}

package net.syralia.fw.operation;

import static net.syralia.fw.PluginHost.connect;
import static net.syralia.fw.PluginHost.device;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import net.syralia.dp.apicomp.DeviceMember;
import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apiint.ConnectionSession;
import net.syralia.dp.apisrvint.DeviceFirmware;
import net.syralia.dp.apisrvint.GroupManager;
import net.syralia.dp.webadmin.SaveDeviceTypeAction;
import net.syralia.fw.PluginHost;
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
        assertTrue(session.isDone());
    }

    @Test
    public void noUpdateRecordsTheVersionAndEndsWithoutADisconnect() throws Exception {
        ConnectionSession session = connect(device("b1", V110));
        assertEquals(V110, recorded("b1").getVersion());
        assertFalse(session.isDone());
    }

    @Test
    public void aGroupQualifierHoldsBackDevicesOutsideTheGroup() throws Exception {
        ((GroupManager) ServerInfo.getInstance().getExtension("GroupManager")).setGroup("lab", Arrays.asList("b2"));
        MockHttpServletRequest request = new MockHttpServletRequest();
        request.addParameter("t1.v1.0.0.upgradePath", "to 1.1.0");
        request.addParameter("t1.v1.0.0.groupQualifier", "lab");
        SaveDeviceTypeAction.save("badge", request);

        SimulatedDevice inside = device("b2", V100);
        connect(inside);
        SimulatedDevice outside = device("b3", V100);
        connect(outside);
        assertEquals(V110, (int) inside.getVersions().get(1));
        assertEquals(V100, (int) outside.getVersions().get(1));
        assertEquals(V100, recorded("b3").getVersion());
    }

    @Test
    public void anAbortedDownloadDisconnectsWithoutAReset() throws Exception {
        SimulatedDevice device = new SimulatedDevice("b1", "badge") {
            public synchronized List<byte[]> answer(int subchannel, byte[] data) {
                List<byte[]> answers = super.answer(subchannel, data);
                if (data[0] == 0x05) {
                    answers.get(0)[6] = 1;
                }
                return answers;
            }
        };
        device.setVersion(1, V100);
        ConnectionSession session = connect(device);
        assertTrue(session.isDone());
        assertEquals(Arrays.asList("Checking firmware...", "Updating device"), device.getDisplayed());
        assertEquals(V100, (int) device.getVersions().get(1));
        assertNull(recorded("b1"));
    }
}

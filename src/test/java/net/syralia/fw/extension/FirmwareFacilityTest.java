/*
 * Exercises the firmware facility in two ways. The download connector's info, download, reset and
 * abort calls run against a simulated device on a live host. Raw byte messages are also fed
 * straight into a bare facility whose outgoing messages land in sent. Each bare-facility test
 * starts once loadAnImage has begun loading 1.1.0 to target 1, and it checks the status and DCT
 * status that each incoming message leaves.
 */
package net.syralia.fw.extension;

import static net.syralia.fw.PluginHost.connect;
import static net.syralia.fw.PluginHost.device;
import static net.syralia.fw.PluginHost.image;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import net.syralia.dp.apiint.ConnectionSession;
import net.syralia.edp.common.message.MessageImpl;
import net.syralia.fw.PluginHost;
import net.syralia.host.SimulatedDevice;
import net.syralia.protocol.common.DeviceIdentifier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class FirmwareFacilityTest {

    /**
     * Versions take eight bits per field, so these are 1.0.0 and 1.1.0.
     */
    private static final int V100 = 0x01000000;
    private static final int V110 = 0x01010000;

    @Rule
    public PluginHost host = new PluginHost();

    private final List<byte[]> sent = new ArrayList<>();
    private FirmwareFacility facility;

    @Before
    public void loadAnImage() {
        // The sender is a lambda that keeps each outgoing message's bytes, so tests can check what
        // the facility sent.
        facility = new FirmwareFacility(message -> sent.add(message.getData()));
        facility.setDeviceID(new DeviceIdentifier("d1"));
        facility.load(1, V110, image(2500));
    }

    /**
     * Casts each int to its low byte and hands the result to the facility as if the device had
     * sent it.
     */
    private void receive(int... bytes) {
        byte[] data = new byte[bytes.length];
        for (int i = 0; i < bytes.length; i++) {
            data[i] = (byte) bytes[i];
        }
        facility.processIncomingMessage(new MessageImpl(data));
    }

    private void assertStatus(int status, int dctStatus) {
        assertEquals(status, facility.getStatus());
        assertEquals(dctStatus, facility.getDCTstatus());
    }

    /**
     * A download connector's call, holding the facility as its message handling does, so the
     * device's answer is taken only once the call has set its own status.
     */
    private static void call(FirmwareFacility fw, Runnable call) {
        synchronized (fw) {
            call.run();
        }
    }

    private static FirmwareFacility facilityOf(ConnectionSession session) {
        return (FirmwareFacility) session.getConnection().getConnection().getFacility("facility_firmware");
    }

    @Test
    public void downloadConnectorCallsRunAgainstTheDevice() throws Exception {
        SimulatedDevice device = device("d1", V100);
        ConnectionSession session = connect(device);
        FirmwareFacility fw = facilityOf(session);

        call(fw, () -> fw.sendInfoRequestOnly(1));
        // Returns once the session is done or its link has gone quiet, so the device's reply has
        // been handled.
        session.getConnection().awaitEnd(200);
        assertEquals(FirmwareFacility.DCTSTATUS_INFO_REQUEST_COMPLETE, fw.getDCTstatus());
        assertEquals(V100, fw.getDCTInfoVersion());
        assertEquals(0, fw.getDCTInfoCodeSize());
        // The info reply gives the version the device runs, 1.0.0, not the one about to be loaded.
        assertArrayEquals("badge/1".getBytes(), fw.getDCTInfoFwId());

        call(fw, () -> fw.loadViaDCT(1, V110, image(2500)));
        session.getConnection().awaitEnd(200);
        assertEquals(FirmwareFacility.DCTSTATUS_DOWNLOAD_REQUEST_COMPLETE, fw.getDCTstatus());
        call(fw, fw::sendReset);
        session.getConnection().awaitEnd(200);
        assertEquals(FirmwareFacility.DCTSTATUS_RESET_OK, fw.getDCTstatus());
        assertEquals(V110, (int) device.getVersions().get(1));
    }

    @Test
    public void anAbortAsksTheDeviceToStopAtTheNextBlockAcknowledge() throws Exception {
        SimulatedDevice device = device("d1", V100);
        ConnectionSession session = connect(device);
        FirmwareFacility fw = facilityOf(session);
        ((FW) session.getConnector("connector_fw")).addListener(message -> {
            if (fw.getDCTstatus() == 1024) {
                fw.DCTsetAbortDownload(true);
            }
        });
        call(fw, () -> fw.loadViaDCT(1, V110, image(2500)));
        session.getConnection().awaitEnd(200);
        assertEquals(FirmwareFacility.STATUS_ABORTED_BY_SERVER, fw.getStatus());
        // The download ends as aborted by the server, and the reset that follows leaves the device
        // on 1.0.0.
        assertEquals(FirmwareFacility.DCTSTATUS_DOWNLOAD_REQUEST_FAILED, fw.getDCTstatus());
        call(fw, fw::sendReset);
        session.getConnection().awaitEnd(200);
        assertEquals(V100, (int) device.getVersions().get(1));
    }

    @Test
    public void theTargetListGivesEachTargetAndVersion() {
        // A 0x00 message listing two targets; the second comes back as target 2 running version 7.
        receive(0x00, 1, 1, 2, 3, 0, 2, 0, 0, 0, 7, 9);
        assertEquals(2, facility.getTargets().size());
        TargetVersion second = (TargetVersion) facility.getTargets().get(1);
        assertEquals(2, second.target);
        assertEquals(7, second.version);
    }

    @Test
    public void downloadResponseErrorsFailTheDownload() {
        receive(0x04, 1, 3);
        // A nonzero status byte fails the download; 3 gives DCT status 107, while 9 gives the
        // generic failed status.
        assertStatus(FirmwareFacility.STATUS_DOWNLOAD_FAILED, 107);
        receive(0x04, 1, 9);
        assertStatus(FirmwareFacility.STATUS_DOWNLOAD_FAILED, FirmwareFacility.DCTSTATUS_DOWNLOAD_REQUEST_FAILED);
        receive(0x04, 1, 0);
        // A zero in that place instead makes the facility send a message whose first byte is 0x05.
        assertEquals(0x05, sent.get(sent.size() - 1)[0]);
    }

    @Test
    public void completeResponseResultsGiveSuccessChecksumOrFailure() {
        // The last byte picks the outcome: 0 succeeds, 1 is a checksum failure and 2 is a plain
        // failure.
        receive(0x09, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0);
        assertStatus(FirmwareFacility.STATUS_DOWNLOAD_OK, FirmwareFacility.DCTSTATUS_DOWNLOAD_REQUEST_COMPLETE);
        receive(0x09, 1, 0, 0, 0, 0, 0, 0, 0, 0, 1);
        assertStatus(FirmwareFacility.STATUS_DOWNLOAD_CHECKSUM, FirmwareFacility.DCTSTATUS_DOWNLOAD_REQUEST_FAILED_CHECKSUM);
        receive(0x09, 1, 0, 0, 0, 0, 0, 0, 0, 0, 2);
        assertStatus(FirmwareFacility.STATUS_DOWNLOAD_FAILED, FirmwareFacility.DCTSTATUS_DOWNLOAD_REQUEST_FAILED);
    }

    @Test
    public void statusAndErrorResponsesSetTheirStatus() {
        // Each row holds the status byte sent, then the expected status and DCT status; 200,
        // outside 0 to 3, gives -1 and 117.
        int[][] statuses = {{0, 0, 113}, {1, 1, 114}, {2, 2, 115}, {3, 3, 116}, {200, -1, 117}};
        for (int[] status : statuses) {
            receive(0x0B, 1, 0, 0, 0, 0, status[0]);
            assertStatus(status[1], status[2]);
        }
        // Error codes 0, 1 and 2 give statuses 11, 18 and 19, and 200 gives -1.
        int[][] errors = {{0, 11}, {1, 18}, {2, 19}, {200, -1}};
        for (int[] error : errors) {
            receive(0x0C, 1, error[0]);
            assertEquals(error[1], facility.getStatus());
        }
        // A 0x07 message ends the transfer as aborted by the target.
        receive(0x07, 1, 0);
        assertEquals(FirmwareFacility.STATUS_ABORTED_BY_TARGET, facility.getStatus());
    }

    @Test
    public void messagesTooShortAreDropped() {
        int sentBefore = sent.size();
        receive(0x04);
        receive(0x04, 1);
        receive(0x06, 1, 0, 0, 0, 0);
        receive(0x09, 1, 0, 0, 0, 0, 0, 0, 0, 0);
        receive(0x0B, 1, 0, 0, 0, 0);
        receive(0x0C, 1);
        // Every message above is cut short, so none changes the status left by loadAnImage or
        // sends a reply.
        assertStatus(FirmwareFacility.STATUS_IN_PROGRESS, FirmwareFacility.DCTSTATUS_INFO_REQUEST_IN_PROGRESS);
        assertEquals(sentBefore, sent.size());
    }

    @Test
    public void sessionMessagesClassifyTheStatus() {
        for (int status = 10; status <= 17; status++) {
            FWSessionMessage message = new FWSessionMessage(status, null, null);
            // Of the codes 10 to 17, 12 and 13 count as both completed and aborted, 15 and above
            // count as completed only, and the rest count as neither.
            assertEquals("completed " + status, status == 12 || status == 13 || status >= 15, message.completed());
            assertEquals("aborted " + status, status == 12 || status == 13, message.aborted());
        }
    }
}

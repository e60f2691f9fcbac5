/*
 * Drives the firmware upload action through PluginHost: each upload sends a zip pack of an info
 * file and an image as the given user. The action's ActionForward is left in the request's
 * "forward" attribute. One test checks that an accepted pack becomes an image, description,
 * upgrade path and defined device type, and that the image reads back whole from a stream that
 * delivers it in chunks. The other checks the page and session message for each refused upload,
 * and that none of them stores anything.
 */
package net.syralia.fw.webadmin;

import static net.syralia.fw.PluginHost.image;
import static net.syralia.fw.PluginHost.info;
import static net.syralia.fw.PluginHost.zip;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.Firmware;
import net.syralia.dp.db.ConfigDB;
import net.syralia.fw.PluginHost;
import net.syralia.fw.application.FirmwareFromDatabase;
import net.syralia.fw.application.FirmwareTarget;

import org.apache.struts.action.ActionForward;
import org.junit.Rule;
import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;

public class UpgradeFirmwareActionTest {

    @Rule
    public PluginHost host = new PluginHost();

    /**
     * The null-file case is checked on the return value of host.webAdmin.upload instead of this
     * attribute.
     */
    private static String path(MockHttpServletRequest request) {
        return ((ActionForward) request.getAttribute("forward")).getPath();
    }

    @Test
    public void uploadStoresTheImageTypeAndUpgradePath() throws Exception {
        host.uploadPack(null, "1.0.0");
        // info takes device type, target, old version, new version and description, so this pack
        // adds 1.1.0 with a path from the 1.0.0 just uploaded. Its files sit in a "pack" folder
        // and are still accepted.
        MockHttpServletRequest request = host.upload(zip("pack/info.xml", info("badge", "1", "1.0.0", "1.1.0", "radio"),
            "pack/fw.img", image(2500)), "admin");
        assertEquals("/firmware-updated.jsp", path(request));

        FirmwareTarget target = new FirmwareTarget("b1");
        target.setDeviceType("badge");
        target.setTarget(1);
        target.setOldVersion(0x01000000);
        FirmwareFromDatabase database = new FirmwareFromDatabase();
        assertTrue(database.hasReplacementFor(target));
        assertEquals(0x01010000, target.getVersion());
        assertArrayEquals(image(2500), database.getImageFor(target));
        assertEquals("radio", database.getDescriptionFor(target));
        assertTrue(ServerInfo.getInstance().getDeviceManager().isDeviceTypeDefined("badge"));

        // a database's image stream may hand the image on in chunks
        new ConfigDB().firmware.add(new Firmware(0x01010000, 1, "badge", "unknown", "radio", new Date(), 2500,
                new ByteArrayInputStream(image(2500))) {
            // Each read hands back at most 1000 bytes, so the 2500-byte image takes at least three
            // reads (1000, 1000 and 500) before getImageFor has it whole.
            public InputStream getImageFile() {
                return new FilterInputStream(new ByteArrayInputStream(image(2500))) {
                    public int read(byte[] b, int off, int len) throws IOException {
                        return super.read(b, off, Math.min(len, 1000));
                    }
                };
            }
        }, true);
        assertArrayEquals(image(2500), database.getImageFor(target));
    }

    @Test
    public void uploadAnswersWhenNotLoggedOnWithNoFileAndWithABadPack() throws Exception {
        MockHttpServletRequest request = host.upload(zip("fw.xml", info("badge", "1", null, "1.0.0", null),
            "fw.img", image(10)), null);
        // Without a logged-on user the action goes to the logon page, and no badge target is
        // stored.
        assertEquals("/logon.jsp", path(request));
        assertTrue(new FirmwareFromDatabase().getTargets("badge").isEmpty());

        request = host.webAdmin.request("admin");
        // A missing file is refused with the update page; the error goes into the session, not the
        // request.
        assertEquals("/firmware-update.jsp", host.webAdmin.upload(null, request).getPath());
        assertEquals("No firmware pack file specified.", request.getSession().getAttribute("errorMessage"));

        // A pack holding only an image has no information file, so it gets the format error and no
        // success message.
        request = host.upload(zip("fw.img", image(10)), "admin");
        assertEquals("/firmware-update.jsp", path(request));
        assertEquals("Invalid firmware pack file format. Invalid firmware information file.",
            request.getSession().getAttribute("errorMessage"));
        assertNull(request.getSession().getAttribute("successMessage"));

        // A pack whose old and new versions are both 1.0.0 fails processing and leaves badge with
        // no targets.
        request = host.upload(zip("fw.xml", info("badge", "1", "1.0.0", "1.0.0", null), "fw.img", image(10)), "admin");
        assertTrue(((String) request.getSession().getAttribute("errorMessage"))
            .startsWith("Firmware upgrade processing failed. The firmware new version number"));
        assertTrue(new FirmwareFromDatabase().getTargets("badge").isEmpty());
    }
}

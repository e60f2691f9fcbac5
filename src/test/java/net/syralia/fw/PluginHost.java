package net.syralia.fw;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apiint.ConnectionSession;
import net.syralia.dp.webadmin.WebAdmin;
import net.syralia.fw.main.Startup;
import net.syralia.host.SimulatedDevice;

import org.junit.rules.ExternalResource;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The plug-in started on a freshly booted host, and the host's calls the tests make.
 */
public class PluginHost extends ExternalResource {

    public final WebAdmin webAdmin = new WebAdmin();
    public Startup plugin;

    public void before() {
        ServerInfo.boot();
        plugin = new Startup();
        plugin.start();
        plugin.pluginsLoaded();
    }

    public void after() {
        plugin.shutdown();
    }

    /** A zip of these entries, each name followed by its content, written as a stream. */
    public static byte[] zip(Object... namesAndContents) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (int i = 0; i < namesAndContents.length; i += 2) {
                Object content = namesAndContents[i + 1];
                byte[] data = content instanceof String ? ((String) content).getBytes() : (byte[]) content;
                zip.putNextEntry(new ZipEntry((String) namesAndContents[i]));
                zip.write(data);
            }
        }
        return out.toByteArray();
    }

    /** A firmware info file; a null element is left out. */
    public static String info(String type, String target, String oldVersion, String newVersion, String description) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><firmware>"
            + element("devicetype", type) + element("target", target) + element("oldversion", oldVersion)
            + element("newversion", newVersion) + element("description", description) + "</firmware>";
    }

    private static String element(String tag, String text) {
        return text == null ? "" : "<" + tag + ">" + text + "</" + tag + ">";
    }

    /** @return an image of that size whose bytes differ from one to the next */
    public static byte[] image(int size) {
        byte[] image = new byte[size];
        for (int i = 0; i < size; i++) {
            image[i] = (byte) (i * 7 + 3);
        }
        return image;
    }

    /** The firmware-update page's upload of that zip; the request keeps the session's messages. */
    public MockHttpServletRequest upload(byte[] zip, String user) throws IOException {
        File file = File.createTempFile("pack", ".zip");
        file.deleteOnExit();
        Files.write(file.toPath(), zip);
        MockHttpServletRequest request = webAdmin.request(user);
        request.setAttribute("forward", webAdmin.upload(file, request));
        return request;
    }

    /** Uploads a pack of a "badge" type image of 2500 bytes, and checks that it was stored. */
    public void uploadPack(String oldVersion, String newVersion) throws IOException {
        MockHttpServletRequest request = upload(zip("fw.xml", info("badge", "1", oldVersion, newVersion, "v" + newVersion),
            "fw.img", image(2500)), "admin");
        assertEquals("Firmware upgrade processing successful.", request.getSession().getAttribute("successMessage"));
    }

    /** A device connects; returns when its session is done or its link has gone quiet. */
    public static ConnectionSession connect(SimulatedDevice device) throws Exception {
        ConnectionSession session = ServerInfo.getInstance().getServer("test").connect(device);
        session.getConnection().awaitEnd(200);
        return session;
    }

    public static SimulatedDevice device(String id, int version) {
        SimulatedDevice device = new SimulatedDevice(id, "badge");
        device.setVersion(1, version);
        return device;
    }
}

/*
 * Feeds malformed firmware packs to the file manager and checks that each one is refused with its
 * own message and that no target reaches the database afterwards.
 */
package net.syralia.fw.application;

import static net.syralia.fw.PluginHost.image;
import static net.syralia.fw.PluginHost.info;
import static net.syralia.fw.PluginHost.zip;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;

import net.syralia.dp.apicomp.ServerInfo;

import org.junit.Test;

public class FirmwareFileManagerTest {

    /**
     * Passes only if saveFile throws InvalidFileFormatException with exactly this message; a
     * normal return fails the test.
     */
    private static void assertRejected(String message, byte[] zip) throws Exception {
        try {
            FirmwareFileManager.getInstance().saveFile(new ByteArrayInputStream(zip));
            fail("accepted: " + message);
        } catch (InvalidFileFormatException e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void invalidPacksAreRejected() throws Exception {
        ServerInfo.boot();
        String info = info("badge", "1", null, "1.0.0", null);
        // Besides fw.xml and fw.img, this pack holds a third entry, notes.txt, and it is refused
        // with the info file message.
        assertRejected("Invalid firmware information file.", zip("fw.xml", info, "fw.img", image(9), "notes.txt", "x"));
        assertRejected("A required tag is missing in firmware information XML file.",
            zip("fw.xml", info("badge", null, null, "1.0.0", null), "fw.img", image(9)));
        // Sixty-five characters, one more than the limit the message names.
        assertRejected("Firmware description in XML file exceeds 64 characters.",
            zip("fw.xml", info("badge", "1", null, "1.0.0", "d".repeat(65)), "fw.img", image(9)));
        assertRejected("Image file size is zero.", zip("fw.xml", info, "fw.img", image(0)));
        // None of the refused packs left a badge target behind.
        assertEquals(0, new FirmwareFromDatabase().getTargets("badge").size());
    }
}

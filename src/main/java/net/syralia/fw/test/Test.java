/*
 * Manual development harness that writes its results to standard output. start runs the file
 * manager test before the firmware manager test. Each test catches any exception and prints its
 * message and stack trace, so a failure in the first test does not stop the second. Nothing is
 * asserted: results are checked by reading the output.
 */
package net.syralia.fw.test;

import java.io.File;
import java.io.FileInputStream;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.syralia.fw.application.FirmwareFileManager;
import net.syralia.fw.application.FirmwareManager;

/**
 * Test class for firmware.  This is used during development to test functions
 * during debuging.  It is left in place to facilitate future revision.
 *
 */
public class Test {
    /**
     * Joined directly to the relative names below, so it must end with a separator.
     */
    private static final String PATH = "d:\\src\\mainline\\firmware\\";
    private static final String TEST = "java\\net\\embr\\fw\\test\\testfile.zip";
    private static final String TEST2 = "java\\net\\embr\\fw\\test\\testfile2.zip";

    public void start() {
        System.out.println("+++ Starting firmware tests +++");
        testFirmwareFileManager();
        testFirmwareManager();
    }

    public void testFirmwareManager() {
        FirmwareManager manager = new FirmwareManager();
        // Fixed device identifier passed to every query below.
        String devID = "00000000-00000000-000000FF-FF000001";
        try {
            System.out.println("Testing FirmwareManager.getTargetList()");
            // The list is raw, and each element is cast to Integer as it is read.
            List targetList = manager.getTargetList(devID);
            for(Iterator i=targetList.iterator(); i.hasNext();) {
                Integer target = (Integer)i.next();
                System.out.println(
                    "getTargetList: target = " + target);

                // Get the pending target version
                System.out.println("Testing FirmwareManager.getTargetPendingVersion()");
                // Each target is passed as an int taken from the list element.
                int pendingVersion = manager.getTargetPendingVersion(devID, target.intValue());
                System.out.println("getTargetPendingVersion: version = " + pendingVersion);

                // Get the target version
                System.out.println("Testing FirmwareManager.getTargetVersion()");
                int version = manager.getTargetVersion(devID, target.intValue());
                System.out.println("getTargetVersion: version = " + version);

                // Get the target update date
                Date updateDate = manager.getTargetLastUpdate(devID, target.intValue());
                // The pending version, current version and last update date are printed for each
                // target, in that order.
                System.out.println("getTargetLastUpdate: target-last-updated = "
                    + updateDate);
            }

        }
        catch(Exception e) {
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Tests the FirmwareFileManager
     */
    public void testFirmwareFileManager() {
        FirmwareFileManager manager = FirmwareFileManager.getInstance();
        try {
            // Test saving file types
            manager.saveFile(new File(PATH+TEST));
            // Each test file is saved twice, once as a File and once as an open stream, so both
            // argument types accepted by saveFile are exercised.
            manager.saveFile(new FileInputStream(PATH+TEST));
            manager.saveFile(new File(PATH+TEST2));
            manager.saveFile(new FileInputStream(PATH+TEST2));

        }
        catch(Exception e) {
            // The exception's message and stack trace are both printed, and the method then
            // returns normally.
            System.out.println("Exception: " + e.getMessage());
            e.printStackTrace();
        }
    }
}

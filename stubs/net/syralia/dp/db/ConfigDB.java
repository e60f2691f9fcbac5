/*
 * Stand-in for the host server's configuration database: the firmware and upgrade path tables,
 * in memory and shared by every ConfigDB, for one run of the server.
 */
package net.syralia.dp.db;

import java.util.Arrays;

import net.syralia.dp.apisrvint.Firmware;
import net.syralia.dp.apisrvint.FirmwareUpgrade;

public class ConfigDB {

    private static Table<Firmware> firmwareTable;
    private static Table<FirmwareUpgrade> firmwareUpgradeTable;

    static {
        clear();
    }

    public final Table<Firmware> firmware = firmwareTable;
    public final Table<FirmwareUpgrade> firmwareUpgrade = firmwareUpgradeTable;

    /** Empties the database. */
    public static synchronized void clear() {
        firmwareTable = new Table<>(f -> Arrays.asList(f.getDeviceType(), f.getTarget(),
            f.getVersion(), f.getDeviceArchitecture()));
        firmwareUpgradeTable = new Table<>(u -> Arrays.asList(u.getDeviceType(), u.getTarget(),
            u.getVersionOld()));
    }

    /** The tables are in memory: there is no connection to keep. */
    public void keepConnection(boolean keep) {
    }

    /** The tables are in memory: there is no connection to close. */
    public void close() {
    }
}

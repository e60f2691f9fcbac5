/*
 * Stand-in for a device: a simulated EDP device with an id, a type and the firmware versions of
 * its targets. It speaks the firmware protocol on subchannel 112, as the facility writes it, and
 * shows on its display what the server sends there.
 */
package net.syralia.host;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.CRC32;

import net.syralia.util.lang.ByteUtil;

public class SimulatedDevice {

    public static final int FIRMWARE_SUBCHANNEL = 112;

    private static final byte TARGET_LIST = 0x00;
    private static final byte INFO_REQ = 0x01;
    private static final byte INFO_RESP = 0x02;
    private static final byte DOWNLOAD_REQ = 0x03;
    private static final byte DOWNLOAD_RESP = 0x04;
    private static final byte BLOCK_REQ = 0x05;
    private static final byte BLOCK_ACK = 0x06;
    private static final byte FW_ABORT = 0x07;
    private static final byte COMP_REQ = 0x08;
    private static final byte COMP_RESP = 0x09;
    private static final byte RESET_REQ = 0x0A;
    private static final byte FW_STATUS = 0x0B;
    private static final byte ERROR = 0x0C;
    private static final byte ERROR_UNKNOWN_OPCODE = 1;

    private final String id;
    private final String type;
    private final Map<Integer, Integer> versions = new TreeMap<>();
    private final Map<Integer, Integer> codeSizes = new TreeMap<>();
    private final List<String> displayed = Collections.synchronizedList(new ArrayList<>());

    // the download in progress: its target, version, bytes and which of them arrived
    private int downloadTarget = -1;
    private int downloadVersion;
    private byte[] download;
    private BitSet received;
    private boolean downloadComplete;

    public SimulatedDevice(String id, String type) {
        this.id = id;
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public String getType() {
        return type;
    }

    public synchronized void setVersion(int target, int version) {
        versions.put(target, version);
    }

    /** @return the version each target runs */
    public synchronized Map<Integer, Integer> getVersions() {
        return new TreeMap<>(versions);
    }

    /** @return what the display has shown, in order */
    public List<String> getDisplayed() {
        return new ArrayList<>(displayed);
    }

    public void display(String text) {
        displayed.add(text);
        System.out.println(id + " display: " + text);
    }

    /** @return the target list: a target byte and a 4-byte version for each target */
    public synchronized byte[] targetList() {
        byte[] data = new byte[1 + 5 * versions.size()];
        data[0] = TARGET_LIST;
        int at = 1;
        for (Map.Entry<Integer, Integer> target : versions.entrySet()) {
            data[at] = (byte) target.getKey().intValue();
            ByteUtil.setMultiByte(data, at + 1, 4, target.getValue());
            at += 5;
        }
        return data;
    }

    /** @return the device's answers to a message of the server */
    public synchronized List<byte[]> answer(int subchannel, byte[] data) {
        List<byte[]> answers = new ArrayList<>();
        if (subchannel != FIRMWARE_SUBCHANNEL || data.length < 2) {
            return answers;
        }
        int target = data[1] & 0xFF;
        switch (data[0]) {
            case INFO_REQ:
                byte[] fwId = (type + "/" + target).getBytes();
                byte[] info = message(INFO_RESP, target, 10 + fwId.length);
                ByteUtil.setMultiByte(info, 2, 4, versions.getOrDefault(target, 0));
                ByteUtil.setMultiByte(info, 6, 4, codeSizes.getOrDefault(target, 0));
                System.arraycopy(fwId, 0, info, 10, fwId.length);
                answers.add(info);
                break;
            case DOWNLOAD_REQ:
                downloadTarget = target;
                downloadVersion = ByteUtil.getMultiByte(data, 2, 4);
                download = new byte[ByteUtil.getMultiByte(data, 6, 4)];
                received = new BitSet(download.length);
                downloadComplete = false;
                answers.add(message(DOWNLOAD_RESP, target, 3));
                break;
            case BLOCK_REQ:
                int offset = ByteUtil.getMultiByte(data, 3, 4);
                int length = data.length - 7;
                boolean stored = target == downloadTarget && offset + length <= download.length;
                if (stored) {
                    System.arraycopy(data, 7, download, offset, length);
                    received.set(offset, offset + length);
                }
                if (data[2] != 0) {
                    byte[] ack = message(BLOCK_ACK, target, 7);
                    ByteUtil.setMultiByte(ack, 2, 4, offset);
                    ack[6] = (byte) (stored ? 0 : 1);
                    answers.add(ack);
                }
                break;
            case COMP_REQ:
                downloadComplete = target == downloadTarget
                    && received.cardinality() == download.length;
                // the image's CRC32 must match the checksum the server sends
                CRC32 crc = new CRC32();
                crc.update(download == null ? new byte[0] : download);
                boolean checksumOk = ByteUtil.getMultiByte(data, 6, 4) == (int) crc.getValue();
                byte[] complete = message(COMP_RESP, target, 11);
                System.arraycopy(data, 2, complete, 2, 8);
                complete[10] = (byte) (!downloadComplete ? 2 : checksumOk ? 0 : 1);
                downloadComplete &= checksumOk;
                answers.add(complete);
                break;
            case FW_ABORT:
                downloadTarget = -1;
                break;
            case RESET_REQ:
                if (downloadComplete && target == downloadTarget) {
                    versions.put(target, downloadVersion);
                    codeSizes.put(target, download.length);
                    downloadTarget = -1;
                }
                byte[] status = message(FW_STATUS, target, 7);
                ByteUtil.setMultiByte(status, 2, 4, versions.getOrDefault(target, 0));
                answers.add(status);
                break;
            default:
                byte[] error = message(ERROR, target, 3);
                error[2] = ERROR_UNKNOWN_OPCODE;
                answers.add(error);
        }
        return answers;
    }

    private static byte[] message(byte opcode, int target, int length) {
        byte[] data = new byte[length];
        data[0] = opcode;
        data[1] = (byte) target;
        return data;
    }
}

/* Stand-in for the host server's byte helper: big-endian numbers in byte arrays. */
package net.syralia.util.lang;

public class ByteUtil {

    public static int getMultiByte(byte[] data, int offset, int length) {
        int value = 0;
        for (int i = 0; i < length; i++) {
            value = (value << 8) | (data[offset + i] & 0xFF);
        }
        return value;
    }

    public static void setMultiByte(byte[] data, int offset, int length, int value) {
        for (int i = length - 1; i >= 0; i--) {
            data[offset + i] = (byte) value;
            value >>= 8;
        }
    }
}

/* Stand-in for the host server's firmware image record; it keeps the image bytes read from its stream. */
package net.syralia.dp.apisrvint;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Date;

public class Firmware {

    private final int version;
    private final int target;
    private final String deviceType;
    private final String deviceArchitecture;
    private final String description;
    private final Date dateInstalled;
    private final int imageSize;
    private final byte[] image;

    public Firmware(int version, int target, String deviceType, String deviceArchitecture,
            String description, Date dateInstalled, int imageSize, InputStream imageFile) {
        this.version = version;
        this.target = target;
        this.deviceType = deviceType;
        this.deviceArchitecture = deviceArchitecture;
        this.description = description;
        this.dateInstalled = dateInstalled;
        this.imageSize = imageSize;
        try {
            this.image = imageFile.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int getVersion() {
        return version;
    }

    public int getTarget() {
        return target;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public String getDeviceArchitecture() {
        return deviceArchitecture;
    }

    public String getDescription() {
        return description;
    }

    public Date getDateInstalled() {
        return dateInstalled;
    }

    public int getImageSize() {
        return imageSize;
    }

    public InputStream getImageFile() {
        return new ByteArrayInputStream(image);
    }
}

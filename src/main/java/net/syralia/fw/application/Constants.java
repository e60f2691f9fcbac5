package net.syralia.fw.application;

/**
 * Constants to be used in firmware file load and handling.
 */
public interface Constants {

  /** Valid firmware information file name suffix (must be lowercase). */
  public static final String FW_INFO_FILE_SUFFIX = ".xml";

  /** Valid firmware image file name suffix (must be lowercase). */
  public static final String FW_IMAGE_FILE_SUFFIX = ".img";

  /** Firmware information file XML header. */
  public static final String XML_HEADER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>";

  /** Firmware information XML root element name. */
  public static final String XML_FIRMWARE = "firmware";

  /** Firmware information XML device type element name. */
  public static final String XML_DEVICE_TYPE = "devicetype";

  /** Firmware information XML device architecture element name. */
  public static final String XML_DEVICE_ARCH = "devicearch";

  /** Firmware information XML target element name. */
  public static final String XML_TARGET = "target";

  /** Firmware information XML old version element name. */
  public static final String XML_OLD_VERSION = "oldversion";

  /** Firmware information XML new version element name. */
  public static final String XML_NEW_VERSION = "newversion";

  /** Firmware information XML description element name. */
  public static final String XML_DESCRIPTION = "description";

}

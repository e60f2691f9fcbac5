package net.syralia.fw.application;

/**
 * Where the firmware images and their descriptions come from.
 */
public interface FirmwareSource {

  /**
   * @return The image of the target's version.
   */
  byte[] getImageFor( FirmwareTarget ft ) throws ImageUnavailableException;

  /**
   * @return The description of the target's version.
   */
  String getDescriptionFor( FirmwareTarget ft );

}

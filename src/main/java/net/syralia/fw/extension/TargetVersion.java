package net.syralia.fw.extension;

/**
 * A target of a device and the firmware version it runs.
 */
public class TargetVersion {

  public int target;

  public int version;

  public TargetVersion(int target, int version) {
    this.target = target;
    this.version = version;
  }

}

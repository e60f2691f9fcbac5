package net.syralia.fw.extension;

import java.util.List;

/**
 * The firmware connector as the firmware loader uses it.
 */
public interface FW {

  void addListener(ConnectorMessageListener listener);

  /**
   * @return List of <code>TargetVersion</code> the device reported.
   */
  List getTargets();

  void setDescription(String description);

  void load(int target, int version, byte[] image);

  void resetDevice();

}

package net.syralia.fw.application;

/**
 * Decides whether an available device firmware version can be updated 
 * by looking at the upgrade tables in the database and check if there 
 * is a policy that holds for the current target/version.
 * If a policy exists for the target/version then this rules accepts.
 * Otherwise it doesn't accept the badge as a target for upgrade.
 */
public class VersionUpgradeDecision implements DecisionRule {

  /**
   * Accepts only when a stored upgrade policy exists for this device.
   */
  public boolean accept(FirmwareTarget info) {
    return new FirmwareFromDatabase().hasReplacementFor(info);
  }

}

package net.syralia.fw.application;

/**
 * A rule that decides whether a firmware target is to be updated.
 */
public interface DecisionRule {

  /**
   * @return true if the rule accepts the target for an update.
   */
  boolean accept(FirmwareTarget target);

}

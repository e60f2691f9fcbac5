/*
 * Accepts every firmware target, after recording its database replacement version on it.
 */
package net.syralia.fw.application;

public class AlwaysUpgradeDecision implements DecisionRule {

  public boolean accept(FirmwareTarget target) {
 
    // Result ignored; the call sets the target's version, zero when none exists.
    new FirmwareFromDatabase().hasReplacementFor(target);
    return true;
   
  }

}

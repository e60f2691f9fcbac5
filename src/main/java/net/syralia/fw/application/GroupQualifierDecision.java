package net.syralia.fw.application;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.Group;
import net.syralia.dp.apisrvint.GroupManager;

/**
 * Decision rule that accepts if the device is a member of the 
 * group qualifier.  
 */
public class GroupQualifierDecision implements DecisionRule {

  /* (non-Javadoc)
   * @see net.syralia.fw.application.DecisionRule#accept(FirmwareTarget)
   */
  public boolean accept(FirmwareTarget info) {
    return isMemberOfGroupQualifier(info);
  }

  private boolean isMemberOfGroupQualifier(FirmwareTarget info) {
    String grpq = info.getGroupQualifier();
    // With no qualifier there is no group restriction, so every device is accepted.
    if (grpq == null || "".equals(grpq)) {
      return true;
    }
    // get the group manager software 
    GroupManager gm = getGroupManager();
    // A missing group manager or an unknown group lets the device through, so the rule fails open.
    if (gm == null) {
      // no group manager return TRUE. 
      return true;
    }
    try {
      Group g = gm.getGroup(grpq);
      if (g == null) {
        // return true if group does not exist
        return true;
      }
      // if device is part of group, and group exists
      if (g.isMember(info.getDeviceID())) {
        return true;
      }
    } catch (Exception e) {
      // Any exception from the group lookup or the membership check rejects the device.
      return false;
    }
    // device is not in group
    return false;
  }
  
  private GroupManager getGroupManager() {
    // The group manager is an optional server extension looked up by name and may be null.
    return (GroupManager)ServerInfo.getInstance().getExtension("GroupManager");
  }

}

/*
 * Holds one firmware target's name and the versions the device type page lists for it, as a plain
 * bean of getters and setters.
 */
package net.syralia.fw.webadmin;

import java.util.List;

/**
 * A firmware target and its list of <code>VersionInfo</code>.
 */
public class TargetInfo {
	private String target;
	private List versionList;

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}

	public List getVersionList() {
		return versionList;
	}

	public void setVersionList(List versionList) {
		this.versionList = versionList;
	}
}

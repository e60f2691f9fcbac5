/*
 * Carries one row of the device type page's firmware list. It holds a version, when it was
 * installed, how many devices run it and its description. It also holds the chosen upgrade path
 * and group qualifier, each with its list of options. It is a plain bean with a getter and setter
 * for each field and no checks.
 */
package net.syralia.fw.webadmin;

import java.util.List;

/**
 * A firmware version of a target, with its devices and upgrade path.
 */
public class VersionInfo {
	private String version;
	private String dateInstalled;
	/**
	 * Held as an int, so it is zero until set, while the String and List fields stay null until
	 * set.
	 */
	private int devices;
	private String description;
	private String upgradePath;
	private String groupQualifier;
	private List upgradePathOptions;
	private List groupQualifierOptions;

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getDateInstalled() {
		return dateInstalled;
	}

	public void setDateInstalled(String dateInstalled) {
		this.dateInstalled = dateInstalled;
	}

	public int getDevices() {
		return devices;
	}

	public void setDevices(int devices) {
		this.devices = devices;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getUpgradePath() {
		return upgradePath;
	}

	public void setUpgradePath(String upgradePath) {
		this.upgradePath = upgradePath;
	}

	public String getGroupQualifier() {
		return groupQualifier;
	}

	public void setGroupQualifier(String groupQualifier) {
		this.groupQualifier = groupQualifier;
	}

	public List getUpgradePathOptions() {
		return upgradePathOptions;
	}

	public void setUpgradePathOptions(List upgradePathOptions) {
		this.upgradePathOptions = upgradePathOptions;
	}

	public List getGroupQualifierOptions() {
		return groupQualifierOptions;
	}

	public void setGroupQualifierOptions(List groupQualifierOptions) {
		this.groupQualifierOptions = groupQualifierOptions;
	}
}

package net.syralia.fw.webadmin;

import java.util.List;

import net.syralia.dp.webadmin.PluginBean;

/**
 * The firmware of a device type as the device type page shows it: a list of
 * <code>TargetInfo</code>.
 */
public class FirmwareInfo implements PluginBean {
	private List targetList;

	public List getTargetList() {
		return targetList;
	}

	public void setTargetList(List targetList) {
		this.targetList = targetList;
	}
}

/*
 * Builds and applies the firmware admin page for one device type. load merges the targets and
 * versions known to the firmware database and to FirmwareUtils into one TargetInfo per target,
 * each holding VersionInfo rows, and adds a final "Unknown" target. save looks up request fields
 * named t<target>.v<formatted version>.upgradePath, .groupQualifier and .remove for the same
 * merged target and version sets, then writes upgrade paths and deletes images.
 * initGroupQualifierOptions builds the one group list that load gives to every row. Each call
 * creates its own database helpers, so the instance keeps no state between calls apart from the
 * per-thread date formatter.
 */
package net.syralia.fw.webadmin;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.TreeSet;

import javax.servlet.http.HttpServletRequest;

import net.syralia.dp.apicomp.ServerInfo;
import net.syralia.dp.apisrvint.GroupManager;
import net.syralia.dp.apisrvint.GroupManagerException;
import net.syralia.dp.db.FirmwareUtils;
import net.syralia.dp.webadmin.PluginAction;
import net.syralia.dp.webadmin.PluginBean;
import net.syralia.fw.application.FirmwareFromDatabase;
import net.syralia.fw.application.FirmwareTarget;
import net.syralia.fw.application.FirmwareToDatabase;
import net.syralia.fw.application.VersionHelper;

public class FirmwarePluginAction implements PluginAction {
	// One formatter a thread: a DateFormat may not be shared between requests.
	private static final ThreadLocal<DateFormat> dateFormat =
		ThreadLocal.withInitial(() -> new SimpleDateFormat("M/d/yy"));

	public String getPlugin() {
		return "firmware";
	}

	public PluginBean load(String deviceType) {
		List targetInfos = new ArrayList();

		FirmwareFromDatabase firmwareDB = new FirmwareFromDatabase();
		Set allTargets = firmwareDB.getTargets(deviceType);

		// FirmwareUtils targets are added to the database's set, so a target known to either
		// source appears once; the sort then orders the targets ascending.
		allTargets.addAll(FirmwareUtils.getFirmwareTargets(deviceType));

		List allTargetsList = new ArrayList();
		allTargetsList.addAll(allTargets);
		Collections.sort(allTargetsList);

		int deviceCount = 0;
		// deviceCount is reset for each target, while totalCountedDevices keeps the largest
		// per-target sum rather than a total across targets; it feeds the Unknown row at the end.
		int totalCountedDevices = 0;

		// for select options
		// retrieve with e.g ((String)groupQualifierOptions.get(0))
		List groupQualifierOptions = initGroupQualifierOptions();

		for (Iterator j = allTargetsList.iterator(); j.hasNext();) {
			int target = ((Integer) j.next()).intValue();

			TargetInfo targetInfo = new TargetInfo();
			targetInfo.setTarget(Integer.toString(target));

			List versionInfos = new ArrayList();
			// HashSet to remove duplicates
			Set allVersions = new HashSet();

			Set tempVersions = firmwareDB.getVersions(deviceType, target);
			allVersions.addAll(tempVersions);
			// versionsList holds only the database versions, in ascending order, and it alone
			// supplies the upgrade choices, so a version known only to FirmwareUtils gets a row
			// but is never offered as an upgrade target.
			List versionsList = new ArrayList();
			versionsList.addAll(tempVersions);
			Collections.sort(versionsList);

			allVersions.addAll(FirmwareUtils.getFirmwareVersions(deviceType, target));

			List allVersionsList = new ArrayList();
			allVersionsList.addAll(allVersions);
			Collections.sort(allVersionsList);

			deviceCount = 0;
			
			// iterate in reverse order
			ListIterator lit = allVersionsList.listIterator(allVersionsList.size());

			// Rows come out newest version first because the sorted list is walked from its end.
			while (lit.hasPrevious()) {
				int version = ((Integer) lit.previous()).intValue();

				VersionInfo versionInfo = new VersionInfo();
				
				// set current version string
				versionInfo.setVersion(VersionHelper.formatVersion(version));

				// set date installed 
				Date dateInstalled = firmwareDB.getDateInstalled(deviceType, target, version);
				if (dateInstalled == null) {
					versionInfo.setDateInstalled("n/a");
				} else {
					versionInfo.setDateInstalled(dateFormat.get().format(dateInstalled));
				}

				// set number of devices
				int numDevices = FirmwareUtils.getDevicesCount(deviceType, target, version);
				deviceCount = deviceCount + numDevices;
				versionInfo.setDevices(numDevices);

				// set description
				String description = firmwareDB.getDescription(deviceType, target, version);
				if (description == null) {
					versionInfo.setDescription("n/a");
				} else {
					versionInfo.setDescription(description);
				}

				// retrieve upgrade path and group qualifier if set
				FirmwareTarget storedUpgradePath = new FirmwareTarget();
				storedUpgradePath.setDeviceType(deviceType);
				storedUpgradePath.setTarget(target);
				storedUpgradePath.setOldVersion(version);

				// The same FirmwareTarget is passed in and then read back: after the call the code
				// takes the replacement version and the group qualifier from it, and shows the
				// stored path as "to <version>", the same form the choices below use.
				if (firmwareDB.hasReplacementFor(storedUpgradePath)) {
					versionInfo.setUpgradePath("to " + VersionHelper.formatVersion(storedUpgradePath.getVersion()));
				} else {
					versionInfo.setUpgradePath("None");
				}
				String groupQualifier = storedUpgradePath.getGroupQualifier();
				if (groupQualifier == null) {
					versionInfo.setGroupQualifier("None");
				} else {
					versionInfo.setGroupQualifier(groupQualifier);
				}

				// get versions newer than current
				List tmpVersions = new ArrayList();
				// Walks the database versions from highest down and stops at the first one that is
				// not newer than this row. Example: database versions 1, 3 and 5 with row version
				// 3 add "to 5", then break at 3, so the choices are "to 5" and "None". For version
				// 5 only "None" remains.
				ListIterator oit = versionsList.listIterator(versionsList.size());
				
				while (oit.hasPrevious()) {
				    Integer it = (Integer) oit.previous();
				    if (it.compareTo(new Integer(version)) > 0) {
				        tmpVersions.add("to " + VersionHelper.formatVersion(it));
				    } else {
				        break;
					}
				}
				
				// add "None" option to list for upgrade path select
				tmpVersions.add("None");

				versionInfo.setUpgradePathOptions(tmpVersions);
				versionInfo.setGroupQualifierOptions(groupQualifierOptions);

				versionInfos.add(versionInfo);
			}

			// Example: if one target's rows count 4 devices and another's count 7,
			// totalCountedDevices ends at 7.
			if (deviceCount > totalCountedDevices) {
				totalCountedDevices = deviceCount;
			}

			targetInfo.setVersionList(versionInfos);

			targetInfos.add(targetInfo);
		}

		int numDevices = ServerInfo.getInstance().getDeviceManager().getNumberOfDevicesUsingType(deviceType);

		// Devices of this type beyond the largest target count go under a synthetic "Unknown"
		// target; with 10 devices and the 7 above, that row shows 3. Its other fields are "-" and
		// its description is left unset.
		int unknownDevices = numDevices - totalCountedDevices;

		TargetInfo targetInfo = new TargetInfo();
		targetInfo.setTarget("Unknown");

		VersionInfo versionInfo = new VersionInfo();
		versionInfo.setVersion("-");
		versionInfo.setDateInstalled("-");
		versionInfo.setDevices(unknownDevices);
		versionInfo.setUpgradePath("-");
		versionInfo.setGroupQualifier("-");

		List versionsList = new ArrayList();
		versionsList.add(versionInfo);

		targetInfo.setVersionList(versionsList);

		targetInfos.add(targetInfo);

		FirmwareInfo info = new FirmwareInfo();
		info.setTargetList(targetInfos);

		return info;
	}

	public void save(String deviceType, HttpServletRequest request) {
		FirmwareFromDatabase firmwareDB = new FirmwareFromDatabase();
		FirmwareToDatabase firmwareDBW = new FirmwareToDatabase();

		Set targets = firmwareDB.getTargets(deviceType);
		targets.addAll(FirmwareUtils.getFirmwareTargets(deviceType));

		for (Iterator j = targets.iterator(); j.hasNext();) {
			int target = ((Integer) j.next()).intValue();
			Set allVersions = new HashSet();
			allVersions.addAll(firmwareDB.getVersions(deviceType, target));
			allVersions.addAll(FirmwareUtils.getFirmwareVersions(deviceType, target));
			for (Iterator k = allVersions.iterator(); k.hasNext();) {
				int version = ((Integer) k.next()).intValue();

				String upgradePath = request.getParameter("t" + target + ".v" + VersionHelper.formatVersion(version) + ".upgradePath");
				// A version with no upgradePath field in the request is skipped, so its group
				// qualifier is not written either.
				if (upgradePath == null) {
					continue;
				}

				// The qualifier is passed on as posted and is null when the field is absent.
				String groupQualifier = request.getParameter("t" + target + ".v" + VersionHelper.formatVersion(version) + ".groupQualifier");

				FirmwareTarget firmwareTarget = new FirmwareTarget();
				firmwareTarget.setDeviceType(deviceType);
				firmwareTarget.setTarget(target);
				firmwareTarget.setOldVersion(version);
				firmwareTarget.setGroupQualifier(groupQualifier);

				// If None remove any set upgrade paths
				if (upgradePath.equals("None")) {
					// "None" clears any stored upgrade path for this version.
					firmwareDBW.setNoReplacement(firmwareTarget);
				} else {
				// Else set new upgrade path
					firmwareTarget.setVersion(VersionHelper.parseVersion(upgradePath.substring(3)));
					// Any other value must begin with the three characters "to " that load puts
					// before each choice; the rest is parsed back into a version number.
					firmwareDBW.setReplacement(firmwareTarget);
				}
			}

			// delete images marked for removal
            for (Iterator k = allVersions.iterator(); k.hasNext();) {
                int version = ((Integer) k.next()).intValue();

                // Deletion runs as a second pass, after every upgrade path for this target has
                // been written, so a version whose image is removed still has its posted path
                // saved first.
                if (isRemoveFirmware(request, deviceType, target, version)) {
                    firmwareDB.deleteImage(deviceType, target, version);
                }
            }
		}
	}

    private boolean isRemoveFirmware(HttpServletRequest request, String deviceType, int target, int version) {
        // Only a ".remove" field equal to "yes", in any letter case, marks an image for deletion;
        // a missing field counts as no.
        return "yes".equalsIgnoreCase(request.getParameter("t" + target + ".v" + VersionHelper.formatVersion(version) + ".remove"));
    }

    private List initGroupQualifierOptions() {
		List entities = new ArrayList();
		
		GroupManager groupMgr = (GroupManager) ServerInfo.getInstance().getExtension("GroupManager");
		// Without a GroupManager extension, or when listing the names fails, the options hold only
		// "None".
		if (groupMgr != null) {
			try {
				entities = groupMgr.getGroupNames();
			} catch (GroupManagerException ex) {
				// ignored, options will only contain "None"
			}
		}
		
		ArrayList options = new ArrayList();
		// "None" stays first and the group names follow it, sorted and with duplicates dropped by
		// the TreeSet. The same list object is handed to every VersionInfo row.
		options.add(0,"None");
		// TreeSet to sort
		options.addAll(1, new TreeSet(entities));
		
		return options;
	}

}

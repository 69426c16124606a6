package ni.ucslib;

import com.intel.dcm.intf.plugin.helpers.ControlPolicy;

import java.util.List;

/**
 * A UCS power group: its dn, its cap (adminPeak) and the ids of its member chassis.
 */
public class CiscoUCSPowerGroup {

	private final String groupDn;
	private final ControlPolicy cp;
	private final List<String> chassisIds;

	/**
	 * Keeps the given list itself rather than a copy. Only classes in ni.ucslib can create a
	 * group.
	 */
	CiscoUCSPowerGroup(String groupDn, ControlPolicy cp, List<String> chassisIds) {
		this.groupDn = groupDn;
		this.cp = cp;
		this.chassisIds = chassisIds;
	}

	public String getGroupDn() {
		return groupDn;
	}

	public ControlPolicy getCp() {
		return cp;
	}

	public List<String> getChassisIds() {
		return chassisIds;
	}
}

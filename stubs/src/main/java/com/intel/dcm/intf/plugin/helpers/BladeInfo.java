/* Stand-in for the host's plug-in API (see README): only the members this plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

public class BladeInfo {
	public String dn;
	public int slot;
	public String model;
	public String serial;
}

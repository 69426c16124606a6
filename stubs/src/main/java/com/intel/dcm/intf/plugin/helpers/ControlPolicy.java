/* Stand-in for the host's plug-in API (see README): only the members this plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

public class ControlPolicy {
	private final int limit;

	public ControlPolicy(int limit) { this.limit = limit; }
	public int getLimit() { return limit; }
	@Override
	public boolean equals(Object other) { return other instanceof ControlPolicy && ((ControlPolicy) other).limit == limit; }
	@Override
	public int hashCode() { return limit; }
}

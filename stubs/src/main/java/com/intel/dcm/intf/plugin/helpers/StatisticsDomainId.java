/* Stand-in for the host's plug-in API (see README): only the members this plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

public enum StatisticsDomainId { ENTIRE_PLATFORM }

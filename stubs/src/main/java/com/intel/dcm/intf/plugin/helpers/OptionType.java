/* Stand-in for the host's plug-in API (see README): only the members this plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

public enum OptionType { MANDATORY, UNIQUE, HIDDEN, ACCESS_MODE, DEFAULT }

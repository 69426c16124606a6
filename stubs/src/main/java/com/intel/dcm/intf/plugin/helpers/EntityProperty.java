/* Stand-in for the host's plug-in API (see README): only the members this plug-in uses. */
package com.intel.dcm.intf.plugin.helpers;

public enum EntityProperty {
	HTTPS_ADDRESS, HTTPS_PORT, UCS_USER, UCS_PASSWORD, AUTHENTICATE_ENTITY, REQUESTED_TIMEOUT, DISTINGUISHED_NAME,
	MIN_POWER_DRAW, MAX_POWER_DRAW, ASSET_TAG, MGMT_CONSOLE_URL, FIRMWARE_VERSION, MGMT_PROCESSOR_TYPE
}

/*
 * Turns the raw result of a discovery request into an array of EnclosureInfo for the caller's
 * handler. Each NodeSysInfo in a List response is wrapped with a capability set of instant power,
 * grouping and power-limit control. An error is forwarded as is, and any response that is not a
 * List is reported as a failure.
 */
package elsatec;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.EnclosureInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.ArrayList;
import java.util.List;

public class CiscoUCSChassisDiscoveryHandler implements NodeCommEventHandler {

	protected NodeCommEventHandler userCallback;
	protected ElsaTecImpl node;

	CiscoUCSChassisDiscoveryHandler(NodeCommEventHandler eventHandler, ElsaTecImpl node) {
		this.userCallback = eventHandler;
		this.node = node;
	}
	
	@Override
	public int handleEvent(Object response, Throwable e) {
		if (e != null) {
			PluginLogger.error("Get System info failed with exception: " + e.getMessage());
			userCallback.handleEvent(null, e);
			return 0;
		}
		if (response != null && (response instanceof List))
		{
			List<EnclosureInfo> ret = new ArrayList<EnclosureInfo>();
			// One capability object is built per response and shared by every enclosure in the
			// result.
			NodeCapabilities ciscoUCSCapabilities = new NodeCapabilities();
			ciscoUCSCapabilities.addCapability(NodeCapabilityType.INSTANT_POWER);
			ciscoUCSCapabilities.addCapability(NodeCapabilityType.GROUP);
			ciscoUCSCapabilities.addCapability(NodeCapabilityType.CONTROL_POWER_LIMIT);
			List<?> enclosureList = (List<?>)response;
			try {
				// Items that are not NodeSysInfo are dropped: a list of two NodeSysInfo and one
				// String yields a two-element array, and an empty list yields an empty array
				// reported as success.
				for (Object obj : enclosureList) {
					if (obj instanceof NodeSysInfo) {
						EnclosureInfo enclosureInfo = new EnclosureInfo();
						enclosureInfo.sysInfo = (NodeSysInfo) obj;
						enclosureInfo.caps = ciscoUCSCapabilities;
						ret.add(enclosureInfo);
					}
				}
			}
			catch (Exception ex) {
				PluginLogger.error("Convert System info failed with exception: " + ex.getMessage());
				userCallback.handleEvent(null, ex);		
			}
			userCallback.handleEvent(ret.toArray(new EnclosureInfo[0]), null);
			return 0;
		}
		userCallback.handleEvent(null, new PluginOperationFailedException("invalid response data"));		
		return 0;
	}
}

/*
 * Reports the outcome of removing a node's control policy. An error is logged and forwarded;
 * otherwise the caller gets a null result with no error, whatever the response held.
 */
package elsatec;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public class CiscoUCSChassisRemoveControlPolicyHandler implements NodeCommEventHandler {

	protected NodeCommEventHandler userCallback;
	protected ElsaTecImpl node;

	CiscoUCSChassisRemoveControlPolicyHandler(NodeCommEventHandler eventHandler, ElsaTecImpl node) {
		this.userCallback = eventHandler;
		this.node = node;
	}
	
	@Override
	public int handleEvent(Object response, Throwable e) {
		if (e != null) {
			PluginLogger.error("Get instantaneous power failed with exception: " + e.getMessage());
			userCallback.handleEvent(null, e);
			return 0;
		}
		userCallback.handleEvent(null, null);		
		return 0;
	}
}

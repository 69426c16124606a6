/*
 * Passes a node's system-information response to the caller's handler unchanged. It only logs and
 * forwards errors and turns a null response into a PluginOperationFailedException.
 */
package elsatec;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

public class CiscoUCSChassisGetSysInfoHandler implements NodeCommEventHandler {

	protected NodeCommEventHandler userCallback;
	protected ElsaTecImpl node;

	CiscoUCSChassisGetSysInfoHandler(NodeCommEventHandler eventHandler, ElsaTecImpl node) {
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
		if (response == null) {
			userCallback.handleEvent(null, new PluginOperationFailedException("invalid response data"));
			return 0;
		}
		
		// No type check is made here, so the caller receives whatever object the node produced.
		userCallback.handleEvent(response, null);
		return 0;
	}
}

/*
 * Reports the outcome of applying a control policy to a node. An error is logged and forwarded;
 * otherwise the caller receives null with no error and the response is ignored. Every path returns
 * 0.
 */
package elsatec;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public class CiscoUCSChassisSetControlPolicyHandler implements NodeCommEventHandler {

	protected ControlPolicy cp;
	protected NodeCommEventHandler userCallback;
	protected ElsaTecImpl node;

	CiscoUCSChassisSetControlPolicyHandler(NodeCommEventHandler eventHandler, ControlPolicy cp, ElsaTecImpl node) {
		this.cp = cp;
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

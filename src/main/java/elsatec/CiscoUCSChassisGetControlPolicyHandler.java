/*
 * Forwards the result of reading a node's control policy to the caller's handler, casting the
 * response to ControlPolicy. Errors are passed through unchanged, and every path returns 0.
 */
package elsatec;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public class CiscoUCSChassisGetControlPolicyHandler implements NodeCommEventHandler {

	protected NodeCommEventHandler userCallback;
	protected ElsaTecImpl node;

	CiscoUCSChassisGetControlPolicyHandler(NodeCommEventHandler eventHandler, ElsaTecImpl node) {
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
		// A null response with no error means the chassis has no policy: it is passed on as a
		// null policy.
		if (response == null ) {
			userCallback.handleEvent(null, null);
			return 0;
		}
		try {
			// A response of another type makes the cast throw; the catch then reports a
			// ControlPolicy built with -1 together with that exception, so the caller receives
			// both a value and an error.
			ControlPolicy cp = (ControlPolicy)response;
			userCallback.handleEvent(cp, null);		
		}
		catch (Exception ex) {
			PluginLogger.error("Get instantaneous power failed with exception: " + ex.getMessage());
			ControlPolicy cp = new ControlPolicy(-1);
			userCallback.handleEvent(cp, ex);		
		}
		return 0;
	}
}

/*
 * Converts a node's power reading, delivered as a String, into InstantaneousPowerData for the
 * caller's handler. Errors, a null response and an unparseable value are all reported as failures.
 */
package elsatec;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

public class CiscoUCSChassisGetInstPowerHandler implements NodeCommEventHandler {

	protected NodeCommEventHandler userCallback;
	protected ElsaTecImpl node;

	CiscoUCSChassisGetInstPowerHandler(NodeCommEventHandler eventHandler, ElsaTecImpl node) {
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
		if (response == null) {
			userCallback.handleEvent(null, new PluginOperationFailedException("Get instantaneous power failed with invalid response data"));
			return 0;
		}
		InstantaneousPowerData instantPower = new InstantaneousPowerData();
		try {
			// Parsing as float and then casting truncates toward zero: "230.7" gives 230 and
			// "-1.5" gives -1. A response that is not a String fails the cast and lands in the
			// catch.
			instantPower.data = (int)Float.parseFloat((String)response);		
		}
		catch (Exception ex) {
			PluginLogger.error("Get instantaneous power failed with exception: " + ex.getMessage());
			userCallback.handleEvent(null, ex);
			return 0;
		}
		userCallback.handleEvent(instantPower, null);
		return 0;
	}
}

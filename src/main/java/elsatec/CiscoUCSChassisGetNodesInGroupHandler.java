/*
 * Packages the blade list returned for a chassis into a GroupedNode for the caller's handler.
 * Errors are forwarded unchanged, and a null response becomes a PluginOperationFailedException. A
 * conversion failure is logged and forwarded.
 */
package elsatec;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.helpers.BladeInfo;
import com.intel.dcm.intf.plugin.helpers.EnclosureBladeInfo;
import com.intel.dcm.intf.plugin.helpers.GroupedNode;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.util.ArrayList;

public class CiscoUCSChassisGetNodesInGroupHandler implements NodeCommEventHandler {

	protected NodeCommEventHandler userCallback;
	protected ElsaTecImpl node;

	CiscoUCSChassisGetNodesInGroupHandler(NodeCommEventHandler eventHandler, ElsaTecImpl node) {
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
		GroupedNode ret = new GroupedNode();
		try {
			ret.enclosureBladeInfo = new EnclosureBladeInfo();
			@SuppressWarnings("unchecked")
			ArrayList<BladeInfo> blades = (ArrayList<BladeInfo>)response;
			ret.enclosureBladeInfo.blades = blades.toArray(new BladeInfo[0]);
			// The slot is set to -1 for every result, whatever the response held.
			ret.enclosureBladeInfo.slotNumberinChassis = -1;
		}
		catch (Exception ex) {
			PluginLogger.error("Convert System info failed with exception: " + ex.getMessage());
			userCallback.handleEvent(null, ex);		
			return 0;
		}
		userCallback.handleEvent(ret, null);		
		return 0;
	}
}

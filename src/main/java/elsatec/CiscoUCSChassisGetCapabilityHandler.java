/*
 * Works out a node's capabilities by probing it: issue() grants grouping, then asks the node for a
 * power reading with this object as the handler. A successful reading adds the power capabilities,
 * and the caller gets the set with no error in every path shown.
 */
package elsatec;

import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

public class CiscoUCSChassisGetCapabilityHandler implements NodeCommEventHandler{

	protected NodeCommEventHandler userCallback;
	protected ElsaTecImpl node;

	private NodeCapabilities ciscoUCSCapabilities = new NodeCapabilities();
	CiscoUCSChassisGetCapabilityHandler(NodeCommEventHandler eventHandler, ElsaTecImpl node) {
		this.userCallback = eventHandler;
		this.node = node;
	}

	/**
	 * Must be called to start the probe; calling handleEvent directly would report a set without
	 * GROUP.
	 */
	public void issue()
	{		
		ciscoUCSCapabilities.addCapability(NodeCapabilityType.GROUP);
		// Power capabilities are added only if a power reading succeeds
		try {
			node.getNodeInstantaneousPowerData(this);
		}
		catch (Exception e) {
			userCallback.handleEvent(ciscoUCSCapabilities, null);		
		}
	}
	
	@Override
	public int handleEvent(Object response, Throwable e) {
		if (e == null) {
			ciscoUCSCapabilities.addCapability(NodeCapabilityType.INSTANT_POWER);
			ciscoUCSCapabilities.addCapability(NodeCapabilityType.CONTROL_POWER_LIMIT);
		}
		userCallback.handleEvent(ciscoUCSCapabilities, null);		
		return 0;
	}
}

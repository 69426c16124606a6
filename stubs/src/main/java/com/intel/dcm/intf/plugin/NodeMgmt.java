/* Stand-in for the host's plug-in API (see README): only the members this plug-in uses. */
package com.intel.dcm.intf.plugin;

import com.intel.dcm.intf.plugin.helpers.*;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.*;

import java.net.InetAddress;
import java.util.Properties;

public interface NodeMgmt {
	boolean setNodeProperties(Properties nodeProperties) throws PluginIllegalArgumentException, PluginInitializationException;
	void connect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException;
	void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	void getNodeSysInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	void getNodeCapabilities(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	byte[] getNodeSNMPEngineID();
	void setNodeEventsDestinationAddress(NodeCommEventHandler nceh, InetAddress address) throws PluginIllegalArgumentException;
	void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	void sendTestPlatformEvent(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException;
	void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException;
	void recycleNodeEventResource(NodeCommEventHandler nceh, String pefResource) throws PluginIllegalArgumentException;
	void getNodeSelState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException;
	PlatformEventData parsePlatformEvent(byte[] rawEvent) throws PluginIllegalArgumentException;
}

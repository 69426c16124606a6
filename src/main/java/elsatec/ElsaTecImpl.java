/*
 * Adapts a chassis reached through a remote management session to the plugin framework's
 * node-management, group, monitoring and control interfaces. setNodeProperties fills the
 * connection fields (address, port, user, password, auth flag, distinguished name, timeout), and
 * each supported request looks up a session from the session-map singleton using those fields,
 * then submits an inner task whose execute method runs one command against the chassis. Results
 * and errors go back through NodeCommEventHandler.handleEvent rather than return values, usually
 * via a handler object that wraps the caller's callback. Many operations only report an
 * unsupported-operation error. connect stores the session in oldSession when it succeeds and
 * disconnect clears it, so disconnect contacts the chassis only after a successful connect.
 */
package elsatec;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.GroupMgmt;
import com.intel.dcm.intf.plugin.NodeControl;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.NodeMonitoring;
import com.intel.dcm.intf.plugin.helpers.BladeInfo;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.Loadfactors;
import com.intel.dcm.intf.plugin.helpers.LocationInfo;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.PlatformEventData;
import com.intel.dcm.intf.plugin.helpers.PowerControlOption;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;
import com.intel.dcm.intf.plugin.helpers.SystemOnStatusData;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Properties;

import ni.ucslib.CiscoUCSCommands;
import ni.ucslib.CiscoUCSPowerGroup;
import ni.ucslib.CiscoUCSSessionInst;
import ni.ucslib.CiscoUCSSessionMap;
import ni.ucslib.CiscoUCSTask;

public class ElsaTecImpl implements NodeMgmt, GroupMgmt, NodeMonitoring, NodeControl {
	/**
	 * Host of the management service; connect rejects an empty value, which is also what
	 * setNodeProperties stores when the address property is absent.
	 */
	String address = "";
	String user = "";
	String password = "";
	/**
	 * Default port, restored by setNodeProperties whenever the port property is missing.
	 */
	String port = "443";

	/**
	 * Passed to every session lookup and to the discovery login together with the credentials.
	 */
	boolean enableAuth = false;

	String serviceTag = "";
	/**
	 * Distinguished name of the chassis; the policy tasks expect its last path segment to look
	 * like "chassis-<id>".
	 */
	String dn = "";
	String cookie = "";
	/**
	 * Both helpers come from getInstance, so every instance of this class works with the same
	 * command and session-map objects.
	 */
	CiscoUCSCommands commands = CiscoUCSCommands.getInstance();
	CiscoUCSSessionMap sessionMap = CiscoUCSSessionMap.getInstance();
	/**
	 * Set only by the connect success handler and cleared only by the disconnect success handler;
	 * disconnect checks it to decide whether there is anything to close.
	 */
	CiscoUCSSessionInst oldSession = null;

	/**
	 * Passed to aaaLogin for the discovery session; setNodeProperties puts back 5 when the timeout
	 * property is absent.
	 */
	int timeout = 5;

	/**
	 * A null handler is rejected with an exception thrown synchronously. Otherwise the caller gets
	 * a null result plus a PluginUnsupportedOperationException through its callback, so
	 * unsupported calls still complete asynchronously.
	 */
	private void unSupportFunction(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		nceh.handleEvent(null, new PluginUnsupportedOperationException());
	}

	@Override
	public void setNodeEventsDestinationAddress(NodeCommEventHandler nceh, InetAddress address) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void clearNodeEventsDestinationAddress(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void sendTestPlatformEvent(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void registerOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void deregisterOnEvents(NodeCommEventHandler nceh, NodeCapabilityType[] eventTypes) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void recycleNodeEventResource(NodeCommEventHandler nceh, String pefResource) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodeSelState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public PlatformEventData parsePlatformEvent(byte[] rawEvent) throws PluginIllegalArgumentException {
		return null;
	}

	@Override
	public void connect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException, PluginInitializationException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}

		// Checked before any lookup so an unconfigured node fails fast. With default properties
		// the port is "443" and the address is "", so this branch is taken until an address is
		// set.
		if (address.length() == 0 || port.length() == 0) {
			throw new PluginInitializationException("Invalid server configuration");
		}

		try {
			// The session is looked up from the shared map using all five connection values; a
			// changed password or auth flag therefore leads to a different lookup.
			CiscoUCSSessionInst session = sessionMap.findUCSConnection(address, port, user, password, enableAuth);
			// Local wrapper that records the session as oldSession only when the connect completes
			// without error, then forwards the same result and error unchanged to the caller.
			class ConnectHandler implements NodeCommEventHandler {
				protected NodeCommEventHandler userCallback;
				protected ElsaTecImpl node;
				protected CiscoUCSSessionInst session;

				ConnectHandler(NodeCommEventHandler eventHandler, ElsaTecImpl node, CiscoUCSSessionInst session) {
					userCallback = eventHandler;
					this.node = node;
					this.session = session;
				}

				public int handleEvent(Object unknown, Throwable e) {
					if (e == null) {
						node.oldSession = this.session;
					}
					userCallback.handleEvent(unknown, e);
					return 0;
				}
			}

			ConnectHandler handler = new ConnectHandler(nceh, this, session);
			PluginLogger.trace("connect ucs chassis: " + address);
			session.connect(handler);
		} catch (Exception e) {
			nceh.handleEvent(null, e);
		}

	}

	@Override
	public void disconnect(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}

		// Never connected, or already disconnected: reports success (true) at once without
		// contacting the chassis.
		if (oldSession == null) {
			nceh.handleEvent(true, null);
			return;
		}

		// Clears oldSession only on a clean disconnect, so after a failed disconnect the session
		// stays recorded and a later disconnect tries again.
		class DisconnectHandler implements NodeCommEventHandler {
			protected NodeCommEventHandler userCallback;
			protected ElsaTecImpl node;

			DisconnectHandler(NodeCommEventHandler eventHandler, ElsaTecImpl node) {
				userCallback = eventHandler;
				this.node = node;
			}

			public int handleEvent(Object unknown, Throwable e) {
				if (e == null) {
					node.oldSession = null;
				}
				userCallback.handleEvent(unknown, e);
				return 0;
			}
		}

		DisconnectHandler handler = new DisconnectHandler(nceh, this);
		try {
			PluginLogger.trace("disconnect ucs chassis: " + address);
			// Uses the stored session rather than a fresh lookup, so it closes the same session
			// that connect opened.
			oldSession.disconnect(handler);
		} catch (Exception e) {
			nceh.handleEvent(null, e);
		}
	}

	@Override
	public void getNodeSysInfo(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}

		CiscoUCSChassisGetSysInfoHandler handler = new CiscoUCSChassisGetSysInfoHandler(nceh, this);

		CiscoUCSTask task = new getSysInfo(this, handler);
		try {
			sessionMap.findUCSConnection(address, port, user, password, enableAuth).submitTask(task);
		} catch (Exception e) {
			nceh.handleEvent(null, e);
		}
	}

	@Override
	public void getNodeSysInfoBottomHalf(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		nceh.handleEvent(null, null);
	}

	@Override
	public byte[] getNodeSNMPEngineID() {
		return null;
	}

	@Override
	public boolean setNodeProperties(Properties nodeProperties) throws PluginIllegalArgumentException, PluginInitializationException {

		if (nodeProperties == null || nodeProperties.size() == 0) {
			return false;
		}

		// Each of the seven settings follows one rule. If its key is present and the value is
		// non-null and differs from the current one, it is replaced and the result becomes true.
		// If the key is absent, the default is stored and the result becomes true even when the
		// field already held that default. Example: properties holding only the current address
		// leave the address alone, reset the other six, and return true.
		boolean ret = false;

		if (nodeProperties.containsKey(EntityProperty.HTTPS_ADDRESS.toString())){
			String 	newAddress = nodeProperties.getProperty(EntityProperty.HTTPS_ADDRESS.toString());
			// The null check keeps the current address when the lookup yields no string.
			if (newAddress != null  && !address.equals(newAddress)){
				address = newAddress;
				ret = true;
			}
		}
		else{
			address = "";
			ret = true;
		}

		if (nodeProperties.containsKey(EntityProperty.UCS_USER.toString())){
			String 	newUserName = nodeProperties.getProperty(EntityProperty.UCS_USER.toString());
			if (newUserName != null  && !user.equals(newUserName)){
				user = newUserName;
				ret = true;
			}
		}
		else{
			user = "";
			ret = true;
		}

		if (nodeProperties.containsKey(EntityProperty.UCS_PASSWORD.toString())){
			String 	newPassWord = nodeProperties.getProperty(EntityProperty.UCS_PASSWORD.toString());
			if (newPassWord != null  && !password.equals(newPassWord)){
				password = newPassWord;
				ret = true;
			}
		}
		else{
			password = "";
			ret = true;
		}

		if (nodeProperties.containsKey(EntityProperty.HTTPS_PORT.toString())){
			String 	newPort = nodeProperties.getProperty(EntityProperty.HTTPS_PORT.toString());
			if (newPort != null  && !port.equals(newPort)){
				port = newPort;
				ret = true;
			}
		}
		else{
			port = "443";
			ret = true;
		}

		if (nodeProperties.containsKey(EntityProperty.AUTHENTICATE_ENTITY.toString())){
			// parseBoolean gives true only for "true" in any letter case; any other text,
			// including null, turns authentication off.
			boolean toAuth = Boolean.parseBoolean(nodeProperties.getProperty(EntityProperty.AUTHENTICATE_ENTITY.toString()));
			if (enableAuth != toAuth){
				enableAuth = toAuth;
				ret = true;
			}
		}
		else{
			enableAuth = false;
			ret = true;
		}

		if (nodeProperties.containsKey(EntityProperty.DISTINGUISHED_NAME.toString())){
			String 	newDn = nodeProperties.getProperty(EntityProperty.DISTINGUISHED_NAME.toString());
			if (newDn != null  && !dn.equals(newDn)){
				dn = newDn;
				ret = true;
			}
		}
		else{
			dn = "";
			ret = true;
		}

		if (nodeProperties.containsKey(EntityProperty.REQUESTED_TIMEOUT.toString())){
			// A non-numeric value makes parseInt throw NumberFormatException out of this method,
			// and the fields handled above it have already been updated by then.
			int 	newTimeout = Integer.parseInt(nodeProperties.getProperty(EntityProperty.REQUESTED_TIMEOUT.toString()));
			if (timeout != newTimeout){
				timeout = newTimeout;
				ret = true;
			}
		}
		else{
			timeout = 5;
			ret = true;
		}
		return ret;
	}

	@Override
	public void getNodeCapabilities(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException();
		}
		new CiscoUCSChassisGetCapabilityHandler(nceh, this).issue();
	}

	/**
	 * Task run on a session that reads the chassis's instantaneous input power for dn.
	 * Communication and operation failures are passed to the callback unchanged, any other
	 * exception is wrapped in a PluginCommunicationException carrying its message, and on success
	 * the callback receives the power value as a string.
	 */
	private class getInstPower extends CiscoUCSTask {
		ElsaTecImpl node;

		public getInstPower(ElsaTecImpl node, NodeCommEventHandler nceh) {
			super();
			this.usercallback = nceh;
			this.node = node;
		}

		@Override
		public void execute(CiscoUCSSessionInst session) {
			String inputPower = null;
			try {
				inputPower = this.node.commands.getChassisInsPower(session, ElsaTecImpl.this.dn);
			} catch (PluginCommunicationException e) {
				PluginLogger.error("connect host: " + address + " failure exception" + e.getClass().getSimpleName() + ":" + e.getMessage());
				usercallback.handleEvent(null, e);
				return;
			} catch (PluginOperationFailedException e) {
				PluginLogger.error("connect host: " + address + " failure exception" + e.getClass().getSimpleName() + ":" + e.getMessage());
				usercallback.handleEvent(null, e);
				return;
			} catch (Exception e) {
				PluginLogger.error("connect host: " + address + " failure exception" + e.getClass().getSimpleName() + ":" + e.getMessage());
				usercallback.handleEvent(null, new PluginCommunicationException(e.getMessage()));
				return;
			}
			usercallback.handleEvent(inputPower, null);
		}
	}

	/**
	 * Same pattern as the power task, except the result is the NodeSysInfo built for the chassis
	 * at dn.
	 */
	private class getSysInfo extends CiscoUCSTask {
		ElsaTecImpl node;

		public getSysInfo(ElsaTecImpl node, NodeCommEventHandler nceh) {
			super();
			this.usercallback = nceh;
			this.node = node;
		}

		@Override
		public void execute(CiscoUCSSessionInst session) {
			NodeSysInfo info = null;
			try {
				info = this.node.commands.getChassisSysInfo(session, ElsaTecImpl.this.dn);
			} catch (PluginCommunicationException e) {
				PluginLogger.error("connect host: " + address + " failure exception" + e.getClass().getSimpleName() + ":" + e.getMessage());
				usercallback.handleEvent(null, e);
				return;
			} catch (PluginOperationFailedException e) {
				PluginLogger.error("connect host: " + address + " failure exception" + e.getClass().getSimpleName() + ":" + e.getMessage());
				usercallback.handleEvent(null, e);
				return;
			} catch (Exception e) {
				PluginLogger.error("connect host: " + address + " failure exception" + e.getClass().getSimpleName() + ":" + e.getMessage());
				usercallback.handleEvent(null, new PluginCommunicationException(e.getMessage()));
				return;
			}
			usercallback.handleEvent(info, null);
		}
	}

	@Override
	public void getNodePowerMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodePowerMeasurementEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodeThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodeInstantaneousPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}

		CiscoUCSChassisGetInstPowerHandler handler = new CiscoUCSChassisGetInstPowerHandler(nceh, this);
		CiscoUCSTask task = new getInstPower(this, handler);

		try {
			sessionMap.findUCSConnection(address, port, user, password, enableAuth).submitTask(task);
		} catch (Exception e) {
			nceh.handleEvent(null, e);
		}
	}

	@Override
	public void getAvailablePowerSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getAvailablePowerSamplingPeriodsEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getAvailableThermalSamplingPeriods(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setPowerSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void removePowerSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setPowerSamplingPeriodEx(NodeCommEventHandler nceh, int samplingPeriod, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void removePowerSamplingPeriodEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setThermalSamplingPeriod(NodeCommEventHandler nceh, int samplingPeriod) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void removeThermalSamplingPeriod(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodePowerMeasurementInCorrectionTime(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodeOutletThermalMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodeAirflowMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getLoadfactors(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setLoadfactors(NodeCommEventHandler nceh, Loadfactors loadfactors) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	/**
	 * Reads the chassis's cap through its power group. The handler receives null when there is no
	 * dedicated group, otherwise the group's ControlPolicy.
	 */
	@Override
	public void getNodePowerControlPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}

		CiscoUCSChassisGetControlPolicyHandler handler = new CiscoUCSChassisGetControlPolicyHandler(nceh, this);
		CiscoUCSTask task = new getControlPolicy(this, handler);
		try {
			PluginLogger.trace("Submit get chassis policy");
			sessionMap.findUCSConnection(address, port, user, password, enableAuth).submitTask(task);
		} catch (Exception e) {
			nceh.handleEvent(null, e);
		}
	}

	/**
	 * Splits on "/" and removes as many leading characters as "chassis-" has (8) from the last
	 * segment, without checking that the prefix is there. Example: "sys/chassis-3" gives
	 * "chassis-3", which becomes "3". A last segment shorter than 8 characters, including an empty
	 * Dn, makes substring throw StringIndexOutOfBoundsException.
	 */
	public String getChassisIdfromDn(String Dn) {
		String stringarray[] = Dn.split("/");
		return stringarray[stringarray.length - 1].substring("chassis-".length());
	}

	/**
	 * Same approach with the 6-character "group-" prefix. Example:
	 * "sys/power-ep/group-chassis_3_group" gives "chassis_3_group".
	 */
	public String getGroupIdfromDn(String Dn) {
		String stringarray[] = Dn.split("/");
		return stringarray[stringarray.length - 1].substring("group-".length());
	}

	/**
	 * Applies a cap in one of three ways. If the chassis has no group, or sits in the default
	 * group, a dedicated group is created. If the existing group already holds an equal policy,
	 * success is reported with no change. Otherwise the existing group's limit is updated.
	 */
	private class setControlPolicy extends CiscoUCSTask {
		ElsaTecImpl node;
		ControlPolicy cp;

		public setControlPolicy(ElsaTecImpl node, ControlPolicy cp, NodeCommEventHandler nceh) {
			super();
			this.usercallback = nceh;
			this.node = node;
			this.cp = cp;

		}

		@Override
		public void execute(CiscoUCSSessionInst session) {
			try {
				// Parse errors from a malformed dn land in the outer catch and reach the caller as
				// a PluginCommunicationException.
				String chassId = ElsaTecImpl.this.getChassisIdfromDn(node.dn);
				CiscoUCSPowerGroup group = null;
				try {
					group = ElsaTecImpl.this.commands.getPowerGroupforChassis(session, chassId);
				} catch (PluginCommunicationException e) {
					PluginLogger.error("connect host: " + address + " failure exception" + e.getClass().getSimpleName() + ":" + e.getMessage());
					usercallback.handleEvent(null, e);
					return;
				}
				// The default group is never updated here; a chassis in it, or in no group at all,
				// gets its own group instead.
				if (group == null || group.getGroupDn().equals("sys/power-ep/group-default")) {
					// create a new group and bind to current chassis
					String state = null;
					try {
						// For chassis id "3" the group is named "chassis_3_group". The limit is
						// turned into text by string concatenation, so a limit of 5000 is sent as
						// "5000".
						state = ElsaTecImpl.this.commands.createPowerGroupforChassis(session, "chassis_" + chassId + "_group", chassId,
								cp.getLimit() + "");
					} catch (PluginCommunicationException e) {
						PluginLogger.error("connect host: " + address + " failure exception" + e.getClass().getSimpleName() + ":" + e.getMessage());
						usercallback.handleEvent(null, e);
						return;
					}

					// The returned state text decides the outcome: "cap-insufficient" or
					// "cap-mismatch" becomes a PluginOperationFailedException carrying that text,
					// and any other state counts as success.
					if (state.contains("cap-insufficient") || state.contains("cap-mismatch")) {
						PluginOperationFailedException e = new PluginOperationFailedException(state);
						usercallback.handleEvent(null, e);
					} else {
						usercallback.handleEvent(null, null);
					}
				} else {
					// Relies on ControlPolicy.equals, so an identical request makes no remote
					// call.
					if (group.getCp().equals(this.cp)) {
						usercallback.handleEvent(null, null);
						return;
					}

					String groupId = ElsaTecImpl.this.getGroupIdfromDn(group.getGroupDn());
					String state = null;
					try {
						// Unlike creation, the update addresses the group by the id taken from its
						// own dn, so any group name already in place is kept.
						state = ElsaTecImpl.this.commands.updatePowerGroupforChassis(session, groupId, cp.getLimit() + "");
					} catch (PluginCommunicationException e) {
						PluginLogger.error("connect host: " + address + " failure exception" + e.getClass().getSimpleName() + ":" + e.getMessage());
						usercallback.handleEvent(null, e);
						return;
					}

					if (state.contains("cap-insufficient") || state.contains("cap-mismatch")) {
						PluginOperationFailedException e = new PluginOperationFailedException(state);
						usercallback.handleEvent(null, e);
					} else {
						usercallback.handleEvent(null, null);
					}
				}
			} catch (Exception e) {
				PluginLogger.error("connect host: " + address + " failure exception" + e.getClass().getSimpleName() + ":" + e.getMessage());
				usercallback.handleEvent(null, new PluginCommunicationException(e.getMessage()));
				return;
			}
		}

	};

	/**
	 * Three outcomes: no dedicated group gives a null policy and no error; a group holding exactly
	 * one chassis returns that group's policy; a group shared by several chassis is reported as an
	 * operation failure, because its cap is not specific to this chassis.
	 */
	private class getControlPolicy extends CiscoUCSTask {
		ElsaTecImpl node;

		public getControlPolicy(ElsaTecImpl node, NodeCommEventHandler nceh) {
			super();
			this.usercallback = nceh;
			this.node = node;
		}

		@Override
		public void execute(CiscoUCSSessionInst session) {
			try {
				String chassid = ElsaTecImpl.this.getChassisIdfromDn(node.dn);
				CiscoUCSPowerGroup group = null;
				try {
					group = ElsaTecImpl.this.commands.getPowerGroupforChassis(session, chassid);
				} catch (PluginCommunicationException e) {
					PluginLogger.error("connect host: " + address + " failure exception" + e.getClass().getSimpleName() + ":" + e.getMessage());
					usercallback.handleEvent(null, e);
					return;
				}

				if (group == null || group.getGroupDn().equals("sys/power-ep/group-default")) {
					usercallback.handleEvent(null, null);
				} else {
					if (group.getChassisIds().size() == 1) {
						usercallback.handleEvent(group.getCp(), null);
					} else {
						PluginOperationFailedException e = new PluginOperationFailedException("more than one chassis is associated with power group:chassis_"
								+ chassid + "_group");
						usercallback.handleEvent(null, e);
						return;
					}
				}
			} catch (Exception e) {
				PluginLogger.error("connect host: " + address + " failure exception" + e.getClass().getSimpleName() + ":" + e.getMessage());
				usercallback.handleEvent(null, new PluginCommunicationException(e.getMessage()));
				return;
			}
		}
	};

	/**
	 * Deletes the chassis's power group only when this chassis is its sole member. No group, or
	 * only the default group, counts as already removed and reports success. A group shared with
	 * other chassis is left alone and reported as a failure.
	 */
	private class removeControlPolicy extends CiscoUCSTask {
		ElsaTecImpl node;

		public removeControlPolicy(ElsaTecImpl node, NodeCommEventHandler nceh) {
			super();
			this.usercallback = nceh;
			this.node = node;
		}

		@Override
		public void execute(CiscoUCSSessionInst session) {
			try {
				String chassid = ElsaTecImpl.this.getChassisIdfromDn(node.dn);
				CiscoUCSPowerGroup group = null;
				try {
					group = ElsaTecImpl.this.commands.getPowerGroupforChassis(session, chassid);
				} catch (PluginCommunicationException e) {
					PluginLogger.error("connect host: " + address + " failure exception" + e.getClass().getSimpleName() + ":" + e.getMessage());
					usercallback.handleEvent(null, e);
					return;
				}

				if (group == null || group.getGroupDn().equals("sys/power-ep/group-default")) {
					usercallback.handleEvent(null, null);
				} else {
					if (group.getChassisIds().size() == 1) {
						try {
							// The group id is taken from the group's own dn, so the delete targets
							// exactly the group that was found.
							ElsaTecImpl.this.commands.deletePowerGroupforChassis(session,
									ElsaTecImpl.this.getGroupIdfromDn(group.getGroupDn()));
						} catch (PluginCommunicationException e) {
							PluginLogger.error("connect host: " + address + " failure exception" + e.getClass().getSimpleName() + ":" + e.getMessage());
							usercallback.handleEvent(null, e);
							return;
						}
						usercallback.handleEvent(null, null);
					} else {
						PluginOperationFailedException e = new PluginOperationFailedException("more than one chassis is associated with power group:chassis_"
								+ chassid + "_group");
						usercallback.handleEvent(null, e);
						return;
					}
				}
			} catch (Exception e) {
				PluginLogger.error("connect host: " + address + " failure exception" + e.getClass().getSimpleName() + ":" + e.getMessage());
				usercallback.handleEvent(null, new PluginCommunicationException(e.getMessage()));
				return;
			}
		}
	}

	@Override
	public void setNodePowerControlPolicy(NodeCommEventHandler nceh, ControlPolicy cp) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}

		CiscoUCSChassisSetControlPolicyHandler handler = new CiscoUCSChassisSetControlPolicyHandler(nceh, cp, this);
		CiscoUCSTask task = new setControlPolicy(this, cp, handler);
		try {
			PluginLogger.trace("Submit set chassis policy");
			sessionMap.findUCSConnection(address, port, user, password, enableAuth).submitTask(task);
		} catch (Exception e) {
			nceh.handleEvent(null, e);
		}
	}

	@Override
	public void setNodePowerControlPolicyEx(NodeCommEventHandler nceh, ControlPolicy cp, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		this.setNodePowerControlPolicy(nceh, cp);
	}

	@Override
	public void removeNodePowerControlPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}

		CiscoUCSChassisRemoveControlPolicyHandler handler = new CiscoUCSChassisRemoveControlPolicyHandler(nceh, this);
		CiscoUCSTask task = new removeControlPolicy(this, handler);
		try {
			PluginLogger.trace("Submit remove chassis policy");
			sessionMap.findUCSConnection(address, port, user, password, enableAuth).submitTask(task);
		} catch (Exception e) {
			nceh.handleEvent(null, e);
		}
	}

	@Override
	public void clearAllNodePowerControlPolicies(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodePowerDrawRange(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		if (domainId != StatisticsDomainId.ENTIRE_PLATFORM) {
			unSupportFunction(nceh);
			return;
		} else {
			PowerDrawRange drawRange = new PowerDrawRange();
			drawRange.minPowerDraw = 3778;
			drawRange.maxPowerDraw = 32767;
			nceh.handleEvent(drawRange, null);
		}
	}

	@Override
	public void setNodePowerDrawRange(NodeCommEventHandler nceh, PowerDrawRange pdr) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void removeNodePowerControlPolicyEx(NodeCommEventHandler nceh, StatisticsDomainId domainId) throws PluginIllegalArgumentException {
		this.removeNodePowerControlPolicy(nceh);
	}

	@Override
	public void disableCore(int disableCoreNumber, NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodesInGroup(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}

		CiscoUCSChassisGetNodesInGroupHandler handler = new CiscoUCSChassisGetNodesInGroupHandler(nceh, this);
		CiscoUCSTask task = new getNodesInGroup(this, handler);
		try {
			PluginLogger.trace("Submit get blades in chassis");
			sessionMap.findUCSConnection(address, port, user, password, enableAuth).submitTask(task);
		} catch (Exception e) {
			nceh.handleEvent(null, e);
		}
	}

	/**
	 * Fetches the blade list for dn. Only communication exceptions pass through unchanged; every
	 * other exception, operation failures included, is wrapped as a communication error.
	 */
	private class getNodesInGroup extends CiscoUCSTask {
		ElsaTecImpl node;

		public getNodesInGroup(ElsaTecImpl node, NodeCommEventHandler nceh) {
			super();
			this.usercallback = nceh;
			this.node = node;

		}

		@Override
		public void execute(CiscoUCSSessionInst session) {
			ArrayList<BladeInfo> blades = null;
			try {
				blades = this.node.commands.getBladesInChassis(session, ElsaTecImpl.this.dn);
			} catch (PluginCommunicationException e) {
				PluginLogger.error("connect host: " + address + " failure exception" + e.getClass().getSimpleName() + ":" + e.getMessage());
				usercallback.handleEvent(null, e);
				return;
			} catch (Exception e) {
				PluginLogger.error("connect host: " + address + " failure exception" + e.getClass().getSimpleName() + ":" + e.getMessage());
				usercallback.handleEvent(null, new PluginCommunicationException(e.getMessage()));
				return;
			}
			usercallback.handleEvent(blades, null);
		}
	}

	@Override
	public String getGroupedNodePropertyNameForID() {
		return null;
	}

	@Override
	public String disableGroupPolicyMgmt(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
		return null;
	}

	@Override
	public void getNodePowerOnOffState(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setNodePowerOnOffState(NodeCommEventHandler nceh, SystemOnStatusData systemStatus, boolean isGraceful) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void setNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void removeNodePowerEfficientPolicy(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);

	}

	@Override
	public void getNodeSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);

	}

	@Override
	public void getEnclosuresInGroup(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		if (nceh == null) {
			throw new PluginIllegalArgumentException("event handler is null");
		}

		CiscoUCSChassisDiscoveryHandler handler = new CiscoUCSChassisDiscoveryHandler(nceh, this);
		CiscoUCSSessionInst session = null;
		try {
			// A new session object means discovery does not disturb the session opened by connect.
			session = new CiscoUCSSessionInst(address, port, user, password, enableAuth);
			session.createClient();
			PluginLogger.trace("login to : " + address + " for discovery specific session");
			this.commands.aaaLogin(address, port, user, password, enableAuth, timeout, session);
			ArrayList<NodeSysInfo> enclosures = this.commands.getEnclosuresInUCS(session, "sys");
			handler.handleEvent(enclosures, null);

		} catch (Throwable t) {
			String msg = "connect host: " + address + " failure exception" + t.getClass().getSimpleName();
			PluginLogger.error(msg);
			nceh.handleEvent(null, new PluginCommunicationException(msg));
		} finally {
			try {
				if (session != null) {
					PluginLogger.trace("logout from : " + address + " on discovery specific session");
					try {
						this.commands.aaaLogout(session);
					} finally {
						session.finalizeClient();
					}
				}

			} catch (Throwable t) {
				PluginLogger.error("logout from host: " + address + " failure exception" + t.getClass().getSimpleName());
			}
		}

	}

	public void getHealthData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		// no health data is reported for a chassis
	}

	@Override
	public void getPSUPowerData(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void executeNodePowerControl(NodeCommEventHandler nceh, PowerControlOption option) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getNodeTempHealthSensorMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

	@Override
	public void getFanFailureMeasurement(NodeCommEventHandler nceh) throws PluginIllegalArgumentException {
		unSupportFunction(nceh);
	}

}

/*
 * Registers a plug-in factory with the OSGi service registry when the bundle starts and withdraws
 * it when the bundle stops. The factory advertises a fixed capability set and a fixed list of
 * configurable node properties. It builds a node manager by handing a caller's Properties to a new
 * ElsaTecImpl. The capability set and the property list are built once in static initializers and
 * shared by every factory instance, and no server manager is offered.
 */
package elsatec;

import com.intel.dcm.core.PluginLogger;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.ServerMgmt;
import com.intel.dcm.intf.plugin.helpers.EntityProperty;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilityType;
import com.intel.dcm.intf.plugin.helpers.Option;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginInitializationException;

import java.util.Properties;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

public class Activator implements BundleActivator {

	/**
	 * Handle returned by the registration in start; stop uses it to unregister, so start must have
	 * run first.
	 */
	private ServiceRegistration UCSChassisPluginReg;

	public Activator() {
	}

	@Override
	public void start(BundleContext context) throws Exception {
		PluginLogger.info("Cisco UCS Chassis plug-in launched...");
		// Publishes the factory under the PluginMgmt interface name with no service properties, so
		// lookups by that interface find it.
		UCSChassisPluginReg = context.registerService(PluginMgmt.class.getName(),
				new ElsaTecMgmt(), null);
	}

	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		UCSChassisPluginReg.unregister();
	}	

	private static class ElsaTecMgmt implements PluginMgmt {
		
		/**
		 * Shared by every ElsaTecMgmt instance and returned directly by getPluginCapabilities, so
		 * a caller that changes the returned object changes what all later callers see.
		 */
		private static NodeCapabilities capabilities;
		/**
		 * Property schema for configured nodes; like the capability set, the same array is
		 * returned on every call.
		 */
		private static PropertyEx[] ucsChassisPluginProperties;

		static {
			capabilities = new NodeCapabilities();
			capabilities.addCapability(NodeCapabilityType.INSTANT_POWER);
			capabilities.addCapability(NodeCapabilityType.GROUP);
			capabilities.addCapability(NodeCapabilityType.CONTROL_POWER_LIMIT);
		}

		static {
			// The address and distinguished name are both mandatory and unique. The platform ID is
			// unique and write-once, and the password is hidden and write-only. The port defaults
			// to 443, the timeout to 15 and authentication to False. Device type and model, power
			// draw bounds, asset tag, console URL, firmware version and processor type are
			// read-only.
			ucsChassisPluginProperties = new PropertyEx[] { 
					new PropertyEx("HTTPS_ADDRESS", new Option[] {
							new Option(OptionType.MANDATORY, "True"),
							new Option(OptionType.UNIQUE, "True") }),					
					new PropertyEx("UCS_USER", new Option[] {}),
					new PropertyEx("UCS_PASSWORD", new Option[] {
							new Option(OptionType.HIDDEN, "True"),
							new Option(OptionType.ACCESS_MODE, "WRITE_ONLY") }),
					new PropertyEx("HTTPS_PORT", new Option[] {
							new Option(OptionType.DEFAULT, "443")}),
					
					new PropertyEx("PLATFORM_ID", new Option[] {
							new Option(OptionType.ACCESS_MODE, "WRITE_ONCE"),
							new Option(OptionType.UNIQUE, "True") }),
					new PropertyEx("DEVICE_TYPE", new Option[] { 
							new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
							new Option(OptionType.DEFAULT, "Enclosure") }),
					new PropertyEx("DEVICE_MODEL", new Option[] { 
							new Option(OptionType.ACCESS_MODE, "READ_ONLY"),
							new Option(OptionType.DEFAULT, "Unknown") }),
					
					new PropertyEx("AUTHENTICATE_ENTITY", new Option[] {							
									new Option(OptionType.DEFAULT, "False") } ),
					new PropertyEx("REQUESTED_TIMEOUT", new Option[] {							
									new Option(OptionType.DEFAULT, "15") } ),
					
					new PropertyEx("DISTINGUISHED_NAME", new Option[] {
							new Option(OptionType.MANDATORY, "True"),
							new Option(OptionType.UNIQUE, "True") }),
					new PropertyEx(EntityProperty.MIN_POWER_DRAW.toString(), new Option[] {
							new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),
					new PropertyEx(EntityProperty.MAX_POWER_DRAW.toString(), new Option[] {
							new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),
					new PropertyEx(EntityProperty.ASSET_TAG.toString(), new Option[] { 
							new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),
					new PropertyEx(EntityProperty.MGMT_CONSOLE_URL.toString(), new Option[] {
							new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),
					new PropertyEx(EntityProperty.FIRMWARE_VERSION.toString(), new Option[] { 
							new Option(OptionType.ACCESS_MODE, "READ_ONLY") }),
					new PropertyEx(EntityProperty.MGMT_PROCESSOR_TYPE.toString(), new Option[] { 
							new Option(OptionType.ACCESS_MODE, "READ_ONLY") })};
			 
		}

		@SuppressWarnings("rawtypes")
		@Override
		public NodeMgmt getNodeMgmtInstance(Properties properties) throws PluginIllegalArgumentException, PluginInitializationException {
			// A null property set yields no instance rather than an exception, so callers must
			// check for null.
			if (null == properties) { return null; }
			
            // Each call builds a fresh node manager and applies the properties before returning
            // it; nothing here catches an exception from setNodeProperties, so it reaches the
            // caller.
            NodeMgmt cmcMgmt = new ElsaTecImpl();			
            cmcMgmt.setNodeProperties(properties);
			return cmcMgmt;
		}

		@Override
		public NodeCapabilities getPluginCapabilities() {
			return capabilities;
		}

		@Override
		public PropertyEx[] getPluginProperties() {
			return ucsChassisPluginProperties;
		}
		
		@SuppressWarnings("rawtypes")
		@Override
		public ServerMgmt getServerMgmtInstance(Properties serverProperties) throws PluginIllegalArgumentException, PluginInitializationException {
			// Server management is not supported: every call returns null whatever the properties.
			return null;
		}
	}
}

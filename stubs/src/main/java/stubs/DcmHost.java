/*
 * Stand-in for the host, the data-centre power manager (see README): it loads the plug-in bundle
 * into Apache Felix, makes a node manager from a properties file and runs the named calls,
 * printing each callback's result.
 *
 * java -cp stubs/target/dcm-stubs.jar stubs.DcmHost <bundle.jar> <node.properties> <call>...
 */
package stubs;

import com.intel.dcm.intf.plugin.NodeControl;
import com.intel.dcm.intf.plugin.NodeMgmt;
import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.StatisticsDomainId;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.felix.framework.FrameworkFactory;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;

public class DcmHost {

	public static void main(String[] args) throws Exception {
		Map<String, String> config = new HashMap<>();
		config.put(Constants.FRAMEWORK_SYSTEMPACKAGES_EXTRA, "com.intel.dcm.core,com.intel.dcm.intf.plugin,"
				+ "com.intel.dcm.intf.plugin.helpers,com.intel.dcm.intf.plugin.helpers.pluginexceptions");
		config.put(Constants.FRAMEWORK_STORAGE, Files.createTempDirectory("felix").toString());
		Framework felix = new FrameworkFactory().newFramework(config);
		felix.start();
		BundleContext context = felix.getBundleContext();
		Bundle bundle = context.installBundle(new File(args[0]).toURI().toString());
		bundle.start();
		PluginMgmt plugin = (PluginMgmt) context.getService(context.getServiceReference(PluginMgmt.class.getName()));
		for (PropertyEx property : plugin.getPluginProperties()) {
			System.out.println("property " + show(property));
		}
		System.out.println("capabilities " + show(plugin.getPluginCapabilities()));
		Properties properties = new Properties();
		try (Reader in = new FileReader(args[1])) {
			properties.load(in);
		}
		NodeMgmt node = plugin.getNodeMgmtInstance(properties);
		for (int i = 2; i < args.length; i++) {
			System.out.println(args[i] + " -> " + call(node, args[i]));
		}
		bundle.stop();
		System.out.println("PluginMgmt service after stop: "
				+ (context.getServiceReference(PluginMgmt.class.getName()) == null ? "gone" : "still registered"));
		felix.stop();
		felix.waitForStop(10000);
		System.exit(0);
	}

	/** Runs one call and waits for its callback: a NodeMgmt method name, or setNodePowerControlPolicy=watts. */
	private static String call(NodeMgmt node, String call) throws Exception {
		BlockingQueue<String> answers = new LinkedBlockingQueue<>();
		NodeCommEventHandler handler = (result, error) -> {
			answers.add(error == null ? show(result) : "error: " + error.getClass().getSimpleName() + ": " + error.getMessage());
			return 0;
		};
		String[] nameAndValue = call.split("=", 2);
		try {
			if (nameAndValue[0].equals("setNodePowerControlPolicy")) {
				((NodeControl) node).setNodePowerControlPolicy(handler, new ControlPolicy(Integer.parseInt(nameAndValue[1])));
			} else if (nameAndValue[0].equals("getNodePowerDrawRange")) {
				((NodeControl) node).getNodePowerDrawRange(handler, StatisticsDomainId.ENTIRE_PLATFORM);
			} else {
				node.getClass().getMethod(nameAndValue[0], NodeCommEventHandler.class).invoke(node, handler);
			}
		} catch (InvocationTargetException e) {
			return "error: " + e.getCause().getClass().getSimpleName() + ": " + e.getCause().getMessage();
		}
		String answer = answers.poll(30, TimeUnit.SECONDS);
		return answer == null ? "no answer" : answer;
	}

	/** A value with its fields, arrays, collections and nested objects. */
	private static String show(Object value) {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Enum) {
			return String.valueOf(value);
		}
		List<String> parts = new ArrayList<>();
		if (value instanceof Collection) {
			value = ((Collection<?>) value).toArray();
		}
		if (value.getClass().isArray()) {
			for (int i = 0; i < Array.getLength(value); i++) {
				parts.add(show(Array.get(value, i)));
			}
			return parts.toString();
		}
		for (Field field : value.getClass().getDeclaredFields()) {
			if (!Modifier.isStatic(field.getModifiers())) {
				field.setAccessible(true);
				try {
					parts.add(field.getName() + "=" + show(field.get(value)));
				} catch (IllegalAccessException e) {
					parts.add(field.getName() + "=?");
				}
			}
		}
		return value.getClass().getSimpleName() + "{" + String.join(", ", parts) + "}";
	}
}

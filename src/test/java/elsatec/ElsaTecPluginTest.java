/*
 * Runs the plug-in end to end against a local HTTPS server, started from stubs/ucsm.xml for each
 * test. The bundle context and service registration are dynamic proxies, so Activator.start hands
 * the registered PluginMgmt to the test and the test can see stop withdraw it. Each asynchronous
 * plug-in call is driven through answer, which waits for the first handler callback and keeps any
 * extra ones; ok and fails then check that callback's result or error type. Node managers come
 * from settings built around the server's port, with one chassis dn per test.
 */
package elsatec;

import static com.intel.dcm.intf.plugin.helpers.NodeCapabilityType.CONTROL_POWER_LIMIT;
import static com.intel.dcm.intf.plugin.helpers.NodeCapabilityType.GROUP;
import static com.intel.dcm.intf.plugin.helpers.NodeCapabilityType.INSTANT_POWER;
import static com.intel.dcm.intf.plugin.helpers.StatisticsDomainId.ENTIRE_PLATFORM;
import static org.junit.jupiter.api.Assertions.*;

import com.intel.dcm.intf.plugin.PluginMgmt;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.EnclosureInfo;
import com.intel.dcm.intf.plugin.helpers.GroupedNode;
import com.intel.dcm.intf.plugin.helpers.InstantaneousPowerData;
import com.intel.dcm.intf.plugin.helpers.NodeCapabilities;
import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.OptionType;
import com.intel.dcm.intf.plugin.helpers.PowerDrawRange;
import com.intel.dcm.intf.plugin.helpers.PropertyEx;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginIllegalArgumentException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginUnsupportedOperationException;
import com.sun.net.httpserver.HttpsServer;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceRegistration;

import stubs.UcsManager;

/** The plug-in as the host joins it: started by its Activator, talking to the UCS Manager stand-in. */
class ElsaTecPluginTest {

	/**
	 * Lets a test pass any plug-in method that takes a handler, as a method reference or a lambda.
	 */
	interface Call {
		void with(NodeCommEventHandler handler) throws Exception;
	}

	private HttpsServer ucsManager;
	private final Activator activator = new Activator();
	private BundleContext context;
	private PluginMgmt plugin;
	private boolean unregistered;
	/**
	 * Callbacks after the first one; a copy-on-write list because they may arrive from another
	 * thread while the test reads it.
	 */
	private final List<Object[]> laterAnswers = new CopyOnWriteArrayList<>();

	@BeforeEach
	void start() throws Exception {
		// Port 0 lets the system pick a free port, which settings reads back; only admin/password
		// is accepted as a login.
		ucsManager = UcsManager.start(0, "stubs/ucsm.xml", "admin", "password");
		// Any method called on this registration sets unregistered.
		ServiceRegistration<?> registration = (ServiceRegistration<?>) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { ServiceRegistration.class }, (proxy, method, args) -> unregistered = true);
		// The context proxy expects only the service registration call: args[0] the interface
		// name, args[1] the service, kept as plugin.
		context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { BundleContext.class },
				(proxy, method, args) -> {
					assertEquals(PluginMgmt.class.getName(), args[0]);
					plugin = (PluginMgmt) args[1];
					return registration;
				});
		activator.start(context);
	}

	@AfterEach
	void stop() {
		// Stops the server with no delay, so the next test starts a fresh one.
		ucsManager.stop(0);
	}

	private Properties settings(String dn) {
		Properties settings = new Properties();
		settings.setProperty("HTTPS_ADDRESS", "localhost");
		settings.setProperty("HTTPS_PORT", String.valueOf(ucsManager.getAddress().getPort()));
		settings.setProperty("UCS_USER", "admin");
		settings.setProperty("UCS_PASSWORD", "password");
		settings.setProperty("AUTHENTICATE_ENTITY", "false");
		settings.setProperty("REQUESTED_TIMEOUT", "5");
		settings.setProperty("DISTINGUISHED_NAME", dn);
		return settings;
	}

	private ElsaTecImpl node(String dn) throws Exception {
		return (ElsaTecImpl) plugin.getNodeMgmtInstance(settings(dn));
	}

	private ElsaTecImpl connected(String dn) throws Exception {
		ElsaTecImpl node = node(dn);
		// A successful connect reports true.
		assertEquals(true, ok(node::connect));
		return node;
	}

	/** The first callback of a call, as { result, error }; any later one is kept in laterAnswers. */
	private Object[] answer(Call call) throws Exception {
		CompletableFuture<Object[]> answer = new CompletableFuture<>();
		call.with((result, error) -> {
			Object[] given = { result, error };
			// complete returns false once the future is already done, so only the first callback
			// becomes the answer.
			if (!answer.complete(given)) {
				laterAnswers.add(given);
			}
			return 0;
		});
		// Waits at most 10 seconds; no callback by then fails the test with a TimeoutException.
		return answer.get(10, TimeUnit.SECONDS);
	}

	private Object ok(Call call) throws Exception {
		Object[] answer = answer(call);
		assertNull(answer[1]);
		return answer[0];
	}

	private <T> T fails(Class<T> type, Call call) throws Exception {
		// assertInstanceOf both checks the error's type and returns it cast, so a test can read
		// its message.
		return assertInstanceOf(type, answer(call)[1]);
	}

	@Test
	void startRegistersThePluginAndStopWithdrawsIt() throws Exception {
		assertNotNull(plugin);
		activator.stop(context);
		assertTrue(unregistered);
	}

	@Test
	void describesItsPropertiesAndCapabilities() {
		PropertyEx[] properties = plugin.getPluginProperties();
		// 16 properties are expected, with the password third and marked hidden.
		assertEquals(16, properties.length);
		assertEquals("UCS_PASSWORD", properties[2].name);
		assertEquals(OptionType.HIDDEN, properties[2].options[0].type);
		assertEquals(EnumSet.of(INSTANT_POWER, GROUP, CONTROL_POWER_LIMIT), plugin.getPluginCapabilities().getCapabilities());
	}

	@Test
	void makesNodeManagersAndResetsMissingSettingsToDefaults() throws Exception {
		// Null settings give no node manager, and no server manager is offered.
		assertNull(plugin.getNodeMgmtInstance(null));
		assertNull(plugin.getServerMgmtInstance(new Properties()));
		ElsaTecImpl node = node("sys/chassis-1");
		// setNodeProperties answers false for settings equal to the current ones and true when any
		// of them changed.
		assertFalse(node.setNodeProperties(settings("sys/chassis-1")));
		assertTrue(node.setNodeProperties(settings("sys/chassis-2")));
		Properties addressOnly = new Properties();
		addressOnly.setProperty("HTTPS_ADDRESS", "localhost");
		// Keys left out fall back to defaults: port 443, empty user and dn, timeout 5.
		assertTrue(node.setNodeProperties(addressOnly));
		assertEquals(List.of("443", "", "", 5), List.of(node.port, node.user, node.dn, node.timeout));
	}

	@Test
	void connectSharesOneLoginPerSettingsAndDisconnectEndsIt() throws Exception {
		ElsaTecImpl first = connected("sys/chassis-1");
		ElsaTecImpl second = connected("sys/chassis-2");
		// Same connection settings with a different dn: both nodes hold the one shared session.
		assertSame(first.oldSession, second.oldSession);
		assertEquals(true, ok(first::disconnect));
		// Disconnecting one node logs out the shared session, so the other node's next request
		// fails.
		assertNull(first.oldSession);
		fails(PluginCommunicationException.class, second::getNodeSysInfo);
	}

	@Test
	void readsTheChassisSystemInfo() throws Exception {
		ElsaTecImpl node = connected("sys/chassis-2");
		NodeSysInfo info = (NodeSysInfo) ok(node::getNodeSysInfo);
		assertEquals(List.of("sys/chassis-2", "UCSB-5108-AC2", "FOX1701A1C3"), List.of(info.dn, info.model, info.serial));
		assertNull(ok(node::getNodeSysInfoBottomHalf));
	}

	@Test
	void readsTheInputPowerInWholeWattsAndFailsOnceWhenItIsEmpty() throws Exception {
		assertEquals(2410, ((InstantaneousPowerData) ok(connected("sys/chassis-2")::getNodeInstantaneousPowerData)).data);
		ElsaTecImpl noPower = connected("sys/chassis-4");
		// chassis-4 has no usable inputPower, so the read fails with NumberFormatException, and
		// only one callback is expected.
		fails(NumberFormatException.class, noPower::getNodeInstantaneousPowerData);
		// The session's one worker has finished the power read once this answers.
		ok(noPower::getNodeSysInfo);
		assertEquals(0, laterAnswers.size());
	}

	@Test
	void aDnNamingNoChassisFailsForPowerAndSystemInfo() throws Exception {
		ElsaTecImpl node = connected("sys/chassis-9");
		// No chassis exists at this dn, so both reads fail with PluginOperationFailedException,
		// not a communication error.
		fails(PluginOperationFailedException.class, node::getNodeInstantaneousPowerData);
		fails(PluginOperationFailedException.class, node::getNodeSysInfo);
	}

	@Test
	void offersThePowerCapabilitiesOnlyWhenPowerCanBeRead() throws Exception {
		// All three capabilities are expected for an existing chassis, only GROUP for a dn with no
		// chassis behind it.
		NodeCapabilities connected = (NodeCapabilities) ok(connected("sys/chassis-1")::getNodeCapabilities);
		assertEquals(EnumSet.of(INSTANT_POWER, GROUP, CONTROL_POWER_LIMIT), connected.getCapabilities());
		NodeCapabilities noChassis = (NodeCapabilities) ok(connected("sys/chassis-9")::getNodeCapabilities);
		assertEquals(EnumSet.of(GROUP), noChassis.getCapabilities());
	}

	@Test
	void setsTheCapInAGroupOfTheChassisOwn() throws Exception {
		ElsaTecImpl node = connected("sys/chassis-1");
		// Each cap set here, 5000 and then 6000, is read back; 1000 is refused with a message
		// containing cap-insufficient.
		assertNull(ok(handler -> node.setNodePowerControlPolicy(handler, new ControlPolicy(5000))));
		assertEquals(new ControlPolicy(5000), ok(node::getNodePowerControlPolicy));
		assertNull(ok(handler -> node.setNodePowerControlPolicyEx(handler, new ControlPolicy(6000), ENTIRE_PLATFORM)));
		assertEquals(new ControlPolicy(6000), ok(node::getNodePowerControlPolicy));
		PluginOperationFailedException tooLow = fails(PluginOperationFailedException.class,
				handler -> node.setNodePowerControlPolicy(handler, new ControlPolicy(1000)));
		assertTrue(tooLow.getMessage().contains("cap-insufficient"));
	}

	@Test
	void readsNoCapInTheDefaultGroupAndRefusesASharedGroup() throws Exception {
		// chassis-1 starts without a cap; chassis-3 is expected to sit in a shared group, so
		// reading its cap fails.
		assertNull(ok(connected("sys/chassis-1")::getNodePowerControlPolicy));
		fails(PluginOperationFailedException.class, connected("sys/chassis-3")::getNodePowerControlPolicy);
	}

	@Test
	void removesTheCapUnlessItsGroupIsShared() throws Exception {
		ElsaTecImpl node = connected("sys/chassis-1");
		// Removing succeeds even when no cap is set; after a set and a removal the cap reads null,
		// and chassis-2's removal is refused.
		assertNull(ok(node::removeNodePowerControlPolicy));
		ok(handler -> node.setNodePowerControlPolicy(handler, new ControlPolicy(5000)));
		assertNull(ok(handler -> node.removeNodePowerControlPolicyEx(handler, ENTIRE_PLATFORM)));
		assertNull(ok(node::getNodePowerControlPolicy));
		fails(PluginOperationFailedException.class, connected("sys/chassis-2")::removeNodePowerControlPolicy);
	}

	@Test
	void givesTheDrawRangeForTheWholePlatformOnly() throws Exception {
		// No connect beforehand; only ENTIRE_PLATFORM has a range, and a null domain is answered
		// as unsupported.
		ElsaTecImpl node = node("sys/chassis-1");
		PowerDrawRange range = (PowerDrawRange) ok(handler -> node.getNodePowerDrawRange(handler, ENTIRE_PLATFORM));
		assertEquals(List.of(3778, 32767), List.of(range.minPowerDraw, range.maxPowerDraw));
		fails(PluginUnsupportedOperationException.class, handler -> node.getNodePowerDrawRange(handler, null));
	}

	@Test
	void listsTheBladesInTheChassis() throws Exception {
		GroupedNode group = (GroupedNode) ok(connected("sys/chassis-3")::getNodesInGroup);
		// chassis-3's blades are expected in slot order 2, 5, 7.
		assertEquals(List.of(2, 5, 7), Arrays.stream(group.enclosureBladeInfo.blades).map(blade -> blade.slot).collect(Collectors.toList()));
	}

	@Test
	void discoversTheChassisOnALoginOfItsOwn() throws Exception {
		// No connect beforehand: enclosure discovery logs in on its own, and with a wrong password
		// that login fails.
		EnclosureInfo[] enclosures = (EnclosureInfo[]) ok(node("sys/chassis-1")::getEnclosuresInGroup);
		assertEquals(List.of("sys/chassis-1", "sys/chassis-2", "sys/chassis-3", "sys/chassis-4"),
				Arrays.stream(enclosures).map(enclosure -> enclosure.sysInfo.dn).collect(Collectors.toList()));
		Properties wrongPassword = settings("sys/chassis-1");
		wrongPassword.setProperty("UCS_PASSWORD", "wrong");
		ElsaTecImpl refused = (ElsaTecImpl) plugin.getNodeMgmtInstance(wrongPassword);
		fails(PluginCommunicationException.class, refused::getEnclosuresInGroup);
	}

	@Test
	void answersUnsupportedAndRefusesANullHandler() throws Exception {
		ElsaTecImpl node = node("sys/chassis-1");
		// Unsupported calls answer through the handler, but a null handler throws straight away.
		fails(PluginUnsupportedOperationException.class, node::getNodeThermalMeasurement);
		assertThrows(PluginIllegalArgumentException.class, () -> node.getNodeThermalMeasurement(null));
		assertThrows(PluginIllegalArgumentException.class, () -> node.connect(null));
	}
}

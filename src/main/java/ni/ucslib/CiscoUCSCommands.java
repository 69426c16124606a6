/*
 * Builds UCS Manager XML API requests as strings, sends each over HTTPS and turns the root element
 * of the reply into plug-in data. Every public call goes through post, which needs the URL, socket
 * factory and timeout that createClient puts in the session, so createClient must run first. Every
 * call but aaaLogin also sends session.cookie, so a login must come before them. query adds the
 * cookie and flattens the reply's objects into one list, resolveDn narrows that to one object of
 * an expected class, and confGroup sends power-group changes and collects the members' operState;
 * all per-connection state lives in the session.
 */
package ni.ucslib;

import com.intel.dcm.intf.plugin.helpers.BladeInfo;
import com.intel.dcm.intf.plugin.helpers.ControlPolicy;
import com.intel.dcm.intf.plugin.helpers.NodeSysInfo;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginOperationFailedException;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The UCS Manager XML API calls: each POSTs one XML element to /nuova on the session's client and
 * reads the one element that comes back. Transport, XML and error answers throw
 * PluginCommunicationException.
 */
public class CiscoUCSCommands {

	/**
	 * One shared instance; the class has no instance fields, so calls for different sessions share
	 * nothing through it.
	 */
	private static final CiscoUCSCommands instance = new CiscoUCSCommands();

	public static CiscoUCSCommands getInstance() {
		return instance;
	}

	/**
	 * Logs in and keeps the cookie in the session; the session's requests then wait at most
	 * timeoutSeconds. The session already holds the address, port and authentication setting.
	 */
	public void aaaLogin(String address, String port, String user, String password, boolean enableAuth, int timeoutSeconds,
			CiscoUCSSessionInst session) throws PluginCommunicationException {
		// Set before the request so the login POST itself already uses this limit; post scales it
		// to milliseconds, e.g. 15 gives 15000.
		session.timeout = timeoutSeconds;
		// An error reply throws inside post before this assignment, so the old cookie is kept; a
		// reply without outCookie stores the empty string, since DOM getAttribute gives "" for a
		// missing attribute.
		session.cookie = post(session, element("aaaLogin", null, "inName", user, "inPassword", password)).getAttribute("outCookie");
	}

	public void aaaLogout(CiscoUCSSessionInst session) throws PluginCommunicationException {
		post(session, element("aaaLogout", null, "inCookie", session.cookie));
		// Cleared only after the logout reply came back without error; if post throws, the cookie
		// stays set.
		session.cookie = null;
	}

	public ArrayList<NodeSysInfo> getEnclosuresInUCS(CiscoUCSSessionInst session, String parentDn) throws PluginCommunicationException {
		ArrayList<NodeSysInfo> enclosures = new ArrayList<NodeSysInfo>();
		// Only the direct equipmentChassis children of parentDn are asked for; an empty reply
		// gives an empty list.
		for (Element chassis : query(session, "configResolveChildren", "inDn", parentDn, "classId", "equipmentChassis")) {
			enclosures.add(sysInfo(chassis));
		}
		return enclosures;
	}

	public NodeSysInfo getChassisSysInfo(CiscoUCSSessionInst session, String dn) throws PluginCommunicationException, PluginOperationFailedException {
		return sysInfo(resolveDn(session, dn, "equipmentChassis"));
	}

	public String getChassisInsPower(CiscoUCSSessionInst session, String dn) throws PluginCommunicationException, PluginOperationFailedException {
		// The stats object sits under the chassis dn, e.g. sys/chassis-2 reads
		// sys/chassis-2/stats; inputPower comes back as the server's text, or "" when the
		// attribute is absent.
		return resolveDn(session, dn + "/stats", "equipmentChassisStats").getAttribute("inputPower");
	}

	public ArrayList<BladeInfo> getBladesInChassis(CiscoUCSSessionInst session, String dn) throws PluginCommunicationException {
		ArrayList<BladeInfo> blades = new ArrayList<BladeInfo>();
		for (Element blade : query(session, "configResolveChildren", "inDn", dn, "classId", "computeBlade")) {
			BladeInfo info = new BladeInfo();
			info.dn = blade.getAttribute("dn");
			// A missing slotId reads as "", and Integer.parseInt then throws an unchecked
			// NumberFormatException that is not turned into a PluginCommunicationException.
			info.slot = Integer.parseInt(blade.getAttribute("slotId"));
			info.model = blade.getAttribute("model");
			info.serial = blade.getAttribute("serial");
			blades.add(info);
		}
		return blades;
	}

	/**
	 * The power group that holds the chassis with this id, or null when none does.
	 */
	public CiscoUCSPowerGroup getPowerGroupforChassis(CiscoUCSSessionInst session, String chassisId) throws PluginCommunicationException {
		// inHierarchical makes each powerGroup arrive with its member objects as child elements,
		// which the inner loop reads; groups are checked in reply order and the first one holding
		// the id wins.
		for (Element group : query(session, "configResolveClass", "classId", "powerGroup", "inHierarchical", "true")) {
			List<String> ids = new ArrayList<String>();
			for (Element member : children(group)) {
				ids.add(member.getAttribute("id"));
			}
			// Ids are compared as exact strings, so "1" does not match "01".
			if (ids.contains(chassisId)) {
				// The returned group carries every member id of the group, not just chassisId; a
				// non-numeric adminPeak throws NumberFormatException here.
				return new CiscoUCSPowerGroup(group.getAttribute("dn"), new ControlPolicy(Integer.parseInt(group.getAttribute("adminPeak"))), ids);
			}
		}
		return null;
	}

	/**
	 * Creates the group "name" capped at peak watts and moves the chassis into it; returns the
	 * operState the server reports for the group's members.
	 */
	public String createPowerGroupforChassis(CiscoUCSSessionInst session, String name, String chassisId, String peak) throws PluginCommunicationException {
		// The member is sent as the powerGroup's body, so the request nests configConfMo,
		// inConfig, powerGroup, powerChassisMember and creates the group and the membership in one
		// call.
		String member = element("powerChassisMember", null, "id", chassisId, "status", "created");
		return confGroup(session, name, element("powerGroup", member, "dn", groupDn(name), "name", name, "adminPeak", peak, "status", "created"));
	}

	public String updatePowerGroupforChassis(CiscoUCSSessionInst session, String groupId, String peak) throws PluginCommunicationException {
		// No body, so only adminPeak is changed and the group's members are left as they are.
		return confGroup(session, groupId, element("powerGroup", null, "dn", groupDn(groupId), "adminPeak", peak, "status", "modified"));
	}

	public void deletePowerGroupforChassis(CiscoUCSSessionInst session, String groupId) throws PluginCommunicationException {
		// The joined operState text is dropped; a failure still surfaces as the exception from
		// post.
		confGroup(session, groupId, element("powerGroup", null, "dn", groupDn(groupId), "status", "deleted"));
	}

	private static String groupDn(String groupId) {
		// E.g. groupId g1 gives sys/power-ep/group-g1; confGroup uses the same dn on the outer
		// configConfMo as callers put on the powerGroup element.
		return "sys/power-ep/group-" + groupId;
	}

	/** Sends a configConfMo for the group and joins the operState of each member it answers with. */
	private String confGroup(CiscoUCSSessionInst session, String groupId, String group) throws PluginCommunicationException {
		// inConfig gets no attributes (the empty array) and the prepared group XML as its body,
		// inserted as given.
		Element answer = post(session, element("configConfMo", element("inConfig", group, new String[0]), "cookie", session.cookie, "dn",
				groupDn(groupId), "inHierarchical", "true"));
		List<String> states = new ArrayList<String>();
		// The reply is read three levels down, outConfig, then group, then member; e.g. two
		// members in state ok give "ok,ok", and a reply with no members gives the empty string.
		for (Element out : children(answer)) {
			for (Element result : children(out)) {
				for (Element member : children(result)) {
					states.add(member.getAttribute("operState"));
				}
			}
		}
		return String.join(",", states);
	}

	private static NodeSysInfo sysInfo(Element chassis) {
		NodeSysInfo info = new NodeSysInfo();
		info.dn = chassis.getAttribute("dn");
		info.model = chassis.getAttribute("model");
		info.serial = chassis.getAttribute("serial");
		info.vendor = chassis.getAttribute("vendor");
		return info;
	}

	/** The object at dn, which must be of the given class. */
	private Element resolveDn(CiscoUCSSessionInst session, String dn, String classId) throws PluginCommunicationException, PluginOperationFailedException {
		// inHierarchical false returns just the object at dn without its children; the tag check
		// rejects an object of another class, and an empty outConfig falls through to the throw.
		for (Element found : query(session, "configResolveDn", "dn", dn, "inHierarchical", "false")) {
			if (found.getTagName().equals(classId)) {
				return found;
			}
		}
		throw new PluginOperationFailedException("no " + classId + " at " + dn);
	}

	/** The objects in the answer's outConfig or outConfigs. */
	private List<Element> query(CiscoUCSSessionInst session, String method, String... attributes) throws PluginCommunicationException {
		// The cookie pair goes in front of the caller's pairs, so every query carries the login
		// cookie; attributes must hold name/value pairs.
		String[] all = new String[attributes.length + 2];
		all[0] = "cookie";
		all[1] = session.cookie;
		System.arraycopy(attributes, 0, all, 2, attributes.length);
		List<Element> found = new ArrayList<Element>();
		// The reply's element children are the outConfig or outConfigs wrappers; their own element
		// children are the objects, gathered into one flat list.
		for (Element out : children(post(session, element(method, null, all)))) {
			found.addAll(children(out));
		}
		return found;
	}

	private static List<Element> children(Element parent) {
		List<Element> elements = new ArrayList<Element>();
		// Only Element nodes are kept, so whitespace text and comments between tags are skipped.
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				elements.add((Element) n);
			}
		}
		return elements;
	}

	/** An XML element with the given attribute name/value pairs and body (null: empty element). */
	private static String element(String name, String body, String... attributes) {
		StringBuilder xml = new StringBuilder("<").append(name);
		// attributes is read two at a time as name then value, so it must hold an even number of
		// entries; an odd count runs attributes[i + 1] past the end.
		for (int i = 0; i < attributes.length; i += 2) {
			// A null value is written as an empty attribute, e.g. cookie="" before any login.
			String value = attributes[i + 1] == null ? "" : attributes[i + 1];
			xml.append(' ').append(attributes[i]).append("=\"")
					.append(value.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;")).append('"');
		}
		// A null body gives a self-closing tag such as <aaaLogout inCookie="x"/>; otherwise the
		// body sits between the open and close tags.
		return body == null ? xml.append("/>").toString() : xml.append('>').append(body).append("</").append(name).append('>').toString();
	}

	private Element post(CiscoUCSSessionInst session, String request) throws PluginCommunicationException {
		// socketFactory is null until createClient and again after finalizeClient, so calls
		// outside that span fail here before any network attempt.
		if (session.socketFactory == null) {
			throw new PluginCommunicationException("no client for " + session.address);
		}
		Element answer;
		try {
			// A new connection is opened for each request, to the /nuova URL built in
			// createClient.
			HttpsURLConnection connection = (HttpsURLConnection) new URL(session.url).openConnection();
			connection.setSSLSocketFactory(session.socketFactory);
			connection.setHostnameVerifier(session.hostnameVerifier);
			// timeout is in seconds, so it is scaled to milliseconds for both the connect limit
			// and the read limit.
			connection.setConnectTimeout(session.timeout * 1000);
			connection.setReadTimeout(session.timeout * 1000);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/xml");
			connection.setDoOutput(true);
			// The request body is written and its stream closed before the reply is read.
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = connection.getInputStream()) {
				answer = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
			}
		} catch (Exception e) {
			// Any failure while connecting, writing, reading or parsing is reported as
			// PluginCommunicationException carrying only e.toString(). This includes an HTTP error
			// status, which makes getInputStream throw.
			throw new PluginCommunicationException(e.toString());
		}
		// The XML API reports failures inside a normal reply through errorCode and errorDescr on
		// the root, so a parsed answer is still checked; the message reads "code: description".
		if (answer.hasAttribute("errorCode")) {
			throw new PluginCommunicationException(answer.getAttribute("errorCode") + ": " + answer.getAttribute("errorDescr"));
		}
		return answer;
	}
}

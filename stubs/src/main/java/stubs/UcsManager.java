/*
 * Stand-in for UCS Manager (see README): an HTTPS server on the loopback address that answers the
 * subset of the XML API that ni.ucslib uses, from an in-memory object tree loaded from an XML file
 * (stubs/ucsm.xml). Each object carries its dn; the element name is its class.
 *
 * java -cp stubs/target/dcm-stubs.jar stubs.UcsManager <port> <tree.xml> <user> <password>
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ProcessBuilder.Redirect;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class UcsManager implements HttpHandler {

	private final Document tree;
	private final Set<String> classes = new HashSet<>();
	/**
	 * Cookies stay valid until aaaLogout, since nothing here expires them, whereas UCS Manager
	 * ends sessions that time out.
	 */
	private final Set<String> cookies = new HashSet<>();
	private final String user;
	private final String password;

	UcsManager(String treeFile, String user, String password) throws Exception {
		this.tree = builder().parse(new File(treeFile));
		this.user = user;
		this.password = password;
		for (Element object : elements("*")) {
			classes.add(object.getTagName());
		}
	}

	public static void main(String[] args) throws Exception {
		HttpsServer server = start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
		System.out.println("UCS Manager stand-in on https://localhost:" + server.getAddress().getPort() + "/nuova");
	}

	/** Serves the tree on the loopback address (port 0: a free port) with a key made by keytool. */
	public static HttpsServer start(int port, String treeFile, String user, String password) throws Exception {
		Path dir = Files.createTempDirectory("ucsm");
		Path keys = dir.resolve("keys.p12");
		Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(), "-genkeypair",
				"-alias", "ucsm", "-keyalg", "RSA", "-dname", "CN=localhost", "-validity", "30", "-storetype", "PKCS12",
				"-keystore", keys.toString(), "-storepass", "changeit").redirectErrorStream(true).redirectOutput(Redirect.DISCARD).start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keys)) {
			store.load(in, "changeit".toCharArray());
		}
		Files.delete(keys);
		Files.delete(dir);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(store, "changeit".toCharArray());
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(keyManagers.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ssl));
		server.createContext("/nuova", new UcsManager(treeFile, user, password));
		server.start();
		return server;
	}

	/** One request element in, one answer element out; errors answer with errorCode and errorDescr. */
	@Override
	public void handle(HttpExchange exchange) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			Element answer;
			try (InputStream in = exchange.getRequestBody()) {
				answer = answer(builder().parse(in).getDocumentElement());
			} catch (SAXException e) {
				answer = fail("error", "103", e.getMessage());
			}
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(answer.getOwnerDocument()), new StreamResult(body));
		} catch (Exception e) {
			throw new IOException(e);
		}
		exchange.getResponseHeaders().set("Content-Type", "application/xml");
		exchange.sendResponseHeaders(200, body.size());
		try (OutputStream out = exchange.getResponseBody()) {
			body.writeTo(out);
		}
	}

	private Element answer(Element request) throws Exception {
		String method = request.getTagName();
		Element answer = reply(method);
		if (method.equals("aaaLogin")) {
			if (!user.equals(request.getAttribute("inName")) || !password.equals(request.getAttribute("inPassword"))) {
				return fail(method, "551", "Authentication failed");
			}
			String cookie = UUID.randomUUID().toString();
			cookies.add(cookie);
			answer.setAttribute("outCookie", cookie);
			return answer;
		}
		if (method.equals("aaaLogout")) {
			if (!cookies.remove(request.getAttribute("inCookie"))) {
				return fail(method, "552", "Authorization required");
			}
			answer.setAttribute("outStatus", "success");
			return answer;
		}
		if (!cookies.contains(request.getAttribute("cookie"))) {
			return fail(method, "552", "Authorization required");
		}
		String classId = request.getAttribute("classId");
		if (request.hasAttribute("classId") && !classes.contains(classId)) {
			return fail(method, "103", "unknown class " + classId);
		}
		List<Element> found = new ArrayList<>();
		switch (method) {
		case "configResolveDn":
			found.add(find(request.getAttribute("dn")));
			break;
		case "configResolveChildren":
			Element parent = find(request.getAttribute("inDn"));
			for (Element child : parent == null ? new ArrayList<Element>() : children(parent)) {
				if (child.getTagName().equals(classId)) {
					found.add(child);
				}
			}
			break;
		case "configResolveClass":
			found.addAll(elements(classId));
			break;
		case "configConfMo":
			Element inConfig = children(request).get(0);
			try {
				found.add(apply(children(inConfig).get(0), request.getAttribute("dn")));
			} catch (IllegalArgumentException e) {
				return fail(method, "103", e.getMessage());
			}
			break;
		// Every other method, aaaRefresh included, gets error 103 in this stub, though UCS Manager
		// accepts aaaRefresh to renew a session cookie.
		default:
			return fail(method, "103", "unknown request " + method);
		}
		operStates();
		Document out = answer.getOwnerDocument();
		Element config = out.createElement(method.equals("configResolveChildren") || method.equals("configResolveClass") ? "outConfigs" : "outConfig");
		boolean hierarchical = "true".equals(request.getAttribute("inHierarchical"));
		for (Element object : found) {
			if (object != null) {
				config.appendChild(out.importNode(object, hierarchical));
			}
		}
		answer.appendChild(config);
		return answer;
	}

	/** Carries out one configured object and its children; answers the object, or null once deleted. */
	private Element apply(Element conf, String dn) {
		Element object = find(dn);
		if ("deleted".equals(conf.getAttribute("status"))) {
			if (object != null) {
				object.getParentNode().removeChild(object);
			}
			return null;
		}
		if (object == null) {
			Element parent = find(dn.substring(0, Math.max(0, dn.lastIndexOf('/'))));
			if (parent == null) {
				throw new IllegalArgumentException("no parent for " + dn);
			}
			// A chassis that joins a group leaves its old one.
			if (conf.getTagName().equals("powerChassisMember")) {
				for (Element member : elements("powerChassisMember")) {
					if (member.getAttribute("id").equals(conf.getAttribute("id"))) {
						member.getParentNode().removeChild(member);
					}
				}
			}
			object = (Element) parent.appendChild(tree.createElement(conf.getTagName()));
		}
		NamedNodeMap attributes = conf.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			object.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
		}
		object.removeAttribute("status");
		object.setAttribute("dn", dn);
		for (Element child : children(conf)) {
			apply(child, child.hasAttribute("dn") ? child.getAttribute("dn") : dn + "/ch-member-" + child.getAttribute("id"));
		}
		return object;
	}

	/** Each member's operState: cap-insufficient when its group's adminPeak is below the summed inputPower of the group's chassis. */
	private void operStates() {
		for (Element group : elements("powerGroup")) {
			double draw = 0;
			for (Element member : children(group)) {
				Element stats = find("sys/chassis-" + member.getAttribute("id") + "/stats");
				draw += stats == null ? 0 : Double.parseDouble(stats.getAttribute("inputPower"));
			}
			String state = Double.parseDouble(group.getAttribute("adminPeak")) < draw ? "cap-insufficient" : "cap-ok";
			for (Element member : children(group)) {
				member.setAttribute("operState", state);
			}
		}
	}

	private static Element reply(String method) throws Exception {
		Document out = builder().newDocument();
		Element answer = out.createElement(method);
		out.appendChild(answer);
		answer.setAttribute("response", "yes");
		return answer;
	}

	private static Element fail(String method, String code, String description) throws Exception {
		Element answer = reply(method);
		answer.setAttribute("errorCode", code);
		answer.setAttribute("errorDescr", description);
		return answer;
	}

	private Element find(String dn) {
		for (Element object : elements("*")) {
			if (object.getAttribute("dn").equals(dn)) {
				return object;
			}
		}
		return null;
	}

	private List<Element> elements(String tag) {
		NodeList all = tree.getElementsByTagName(tag);
		List<Element> list = new ArrayList<>();
		for (int i = 0; i < all.getLength(); i++) {
			list.add((Element) all.item(i));
		}
		return list;
	}

	private static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	private static DocumentBuilder builder() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder();
	}
}

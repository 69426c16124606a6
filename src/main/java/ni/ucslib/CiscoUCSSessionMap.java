package ni.ucslib;

import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands out one session per distinct set of connection settings, made on first request, so node
 * managers with the same settings share one login.
 */
public class CiscoUCSSessionMap {

	private static final CiscoUCSSessionMap instance = new CiscoUCSSessionMap();

	private final Map<List<Object>, CiscoUCSSessionInst> sessions = new HashMap<List<Object>, CiscoUCSSessionInst>();

	public static CiscoUCSSessionMap getInstance() {
		return instance;
	}

	public synchronized CiscoUCSSessionInst findUCSConnection(String address, String port, String user, String password, boolean enableAuth)
			throws PluginCommunicationException {
		// All five settings make up the key and are compared by value; dn is not among them.
		// List.of throws NullPointerException if any setting is null.
		List<Object> key = List.of(address, port, user, password, enableAuth);
		CiscoUCSSessionInst session = sessions.get(key);
		if (session == null) {
			session = new CiscoUCSSessionInst(address, port, user, password, enableAuth);
			// The session goes in the map only after createClient succeeds, so a failed setup is
			// retried on the next call.
			session.createClient();
			sessions.put(key, session);
		}
		return session;
	}
}

/*
 * Holds one login to a UCS Manager: the fixed connection settings, the HTTPS client pieces and
 * cookie that CiscoUCSCommands reads and writes, and a single worker thread. createClient prepares
 * the client and must run before connect. connect, disconnect and submitTask only queue work, so
 * every login, logout and task runs on that one thread in submission order, and callers learn
 * results through their handler. finalizeClient drops the client and cookie and stops the worker.
 */
package ni.ucslib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;
import com.intel.dcm.intf.plugin.helpers.pluginexceptions.PluginCommunicationException;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * One login session with a UCS Manager: the HTTPS client, the login cookie, and a worker thread
 * that runs the submitted tasks in order.
 */
public class CiscoUCSSessionInst {

	/** Seconds allowed for a login made by connect(). */
	static final int CONNECT_TIMEOUT = 15;

	final String address;
	final String port;
	final String user;
	final String password;
	final boolean enableAuth;

	String url;
	SSLSocketFactory socketFactory;
	HostnameVerifier hostnameVerifier;
	/**
	 * Login cookie written by aaaLogin and sent with every later request; null before login and
	 * after logout or finalizeClient.
	 */
	String cookie;
	/**
	 * Starts at the login limit; aaaLogin overwrites it with the value it is given.
	 */
	int timeout = CONNECT_TIMEOUT;

	private final ExecutorService worker;

	public CiscoUCSSessionInst(String address, String port, String user, String password, boolean enableAuth) {
		this.address = address;
		this.port = port;
		this.user = user;
		this.password = password;
		this.enableAuth = enableAuth;
		// One thread, so queued work never overlaps and runs in order; a daemon thread, so an open
		// session does not keep the JVM alive.
		worker = Executors.newSingleThreadExecutor(r -> {
			Thread t = new Thread(r, "ucs-session-" + address);
			t.setDaemon(true);
			return t;
		});
	}

	/**
	 * Sets up HTTPS to the XML API. Without authentication any certificate and host name are
	 * accepted; with it both are checked by the JVM's trust store.
	 */
	public void createClient() throws PluginCommunicationException {
		url = "https://" + address + ":" + port + "/nuova";
		if (enableAuth) {
			socketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
			hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
			return;
		}
		TrustManager acceptAll = new X509TrustManager() {
			public void checkClientTrusted(X509Certificate[] chain, String authType) {
			}

			public void checkServerTrusted(X509Certificate[] chain, String authType) {
			}

			public X509Certificate[] getAcceptedIssuers() {
				return new X509Certificate[0];
			}
		};
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { acceptAll }, null);
			socketFactory = context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new PluginCommunicationException(e.toString());
		}
		hostnameVerifier = (host, sslSession) -> true;
	}

	public void finalizeClient() {
		socketFactory = null;
		cookie = null;
		// shutdown lets already queued work finish; any later execute call is rejected with
		// RejectedExecutionException.
		worker.shutdown();
	}

	public void connect(NodeCommEventHandler handler) {
		worker.execute(() -> {
			try {
				// aaaLogin stores CONNECT_TIMEOUT in timeout, so this value, not a node's own
				// setting, limits this login and every later request on the session.
				CiscoUCSCommands.getInstance().aaaLogin(address, port, user, password, enableAuth, CONNECT_TIMEOUT, this);
			} catch (Exception e) {
				// The return keeps the handler to one call: (null, error) on failure, (true, null)
				// on success.
				handler.handleEvent(null, e);
				return;
			}
			handler.handleEvent(true, null);
		});
	}

	public void disconnect(NodeCommEventHandler handler) {
		worker.execute(() -> {
			try {
				CiscoUCSCommands.getInstance().aaaLogout(this);
			} catch (Exception e) {
				handler.handleEvent(null, e);
				return;
			}
			handler.handleEvent(true, null);
		});
	}

	public void submitTask(CiscoUCSTask task) {
		// The task gets this session and runs after all work queued before it; reporting to a
		// handler is left to the task.
		worker.execute(() -> task.execute(this));
	}
}

/* Stand-in for the host's plug-in API (see README): only the members this plug-in uses. */
package com.intel.dcm.core;

public class PluginLogger {
	public static void info(String message) { System.err.println("INFO  " + message); }
	public static void trace(String message) { System.err.println("TRACE " + message); }
	public static void error(String message) { System.err.println("ERROR " + message); }
}

package ni.ucslib;

import com.intel.dcm.intf.plugin.helpers.NodeCommEventHandler;

/**
 * One unit of work run on a session's worker thread; it reports to usercallback.
 */
public abstract class CiscoUCSTask {

	/**
	 * execute() runs on the session's worker thread, one task at a time per session.
	 */
	protected NodeCommEventHandler usercallback;

	public abstract void execute(CiscoUCSSessionInst session);
}

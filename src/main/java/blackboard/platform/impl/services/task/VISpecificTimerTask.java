/*
 * Runs a subclass's runTask once for each virtual installation on every timer run. For each
 * installation it sets that installation's context, asks appliesToVI whether this class's code
 * location belongs to it, runs the task if so, and then releases the context. A failure in one
 * installation is logged and the loop goes on to the next; failures outside the loop are logged
 * and not rethrown.
 */
package blackboard.platform.impl.services.task;

import blackboard.platform.context.ContextManager;
import blackboard.platform.context.ContextManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.vxi.data.VirtualInstallation;
import blackboard.platform.vxi.service.VirtualInstallationManager;
import blackboard.platform.vxi.service.VirtualInstallationManagerFactory;

import java.security.AccessController;
import java.security.PrivilegedActionException;
import java.security.PrivilegedExceptionAction;
import java.util.Iterator;
import java.util.List;

public abstract class VISpecificTimerTask extends BbTimerTask {

	@Override
	public void init(TaskDescriptor td) {
	}

	@Override
	public void run() {
		try {
			VirtualInstallationManager vMgr = VirtualInstallationManagerFactory
					.getInstance();
			ContextManager cMgr = ContextManagerFactory.getInstance();
			List<VirtualInstallation> vList = vMgr.getAllVirtualInstallations();

			Iterator<VirtualInstallation> iter = vList.iterator();
			while (iter.hasNext()) {
				VirtualInstallation vInst = iter.next();
				try {
					// The finally releases this context even when the check or the task throws,
					// before the next installation's context is set.
					cMgr.setContext(vInst);
					if (appliesToVI(vInst)) {
						runTask();
					}
				} catch (Exception e) {
					LogServiceFactory.getInstance().logError(
							"Error in VISpecificTimerTask", e);
				} finally {
					cMgr.releaseContext();
				}
			}
		} catch (Throwable e) {
			LogServiceFactory.getInstance().logError(
					"Error in VISpecificTimerTask", e);
		}
	}

	public boolean appliesToVI(VirtualInstallation vInst)
			throws PrivilegedActionException {

		// Special handling for VI specific timer tasks. The following lines of
		// code are to determine if this task should be run under the current VI.
		// We examine the codeSourceUrl to see if it contains the "vi/[guid]" substring.
		String codeSourceUrl = (String) AccessController
				.doPrivileged(new GetCodeSourcePrivilege(this));
		// A code location holding /vi/ applies only where /vi/ is followed by this installation's
		// uid and a slash, so .../vi/abc/... matches uid abc but not ab.
		if (codeSourceUrl.indexOf("/vi/") != -1) {
			if (codeSourceUrl.indexOf("/vi/" + vInst.getBbUid() + "/") != -1) {
				return true;
			} else {
				return false;
			}
		} else {
			// Classes outside any /vi/ path run for every installation.
			return true;
		}
	}

	public abstract void runTask();

	private class GetCodeSourcePrivilege implements PrivilegedExceptionAction<Object>
	{
		private Object _obj;

		private GetCodeSourcePrivilege(Object obj)
		{
			_obj = obj;
		}

		public Object run() throws Exception
		{
			// Uses the runtime class, so the location is the concrete subclass's code source, not
			// this base class's.
			return _obj.getClass().getProtectionDomain().getCodeSource().getLocation().toString();
		}
	}
}

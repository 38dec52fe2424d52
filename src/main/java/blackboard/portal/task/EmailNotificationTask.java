/*
 * Timer task whose run step writes one error-level log entry and sends nothing; its init step
 * ignores the descriptor.
 */
package blackboard.portal.task;

import blackboard.platform.BbServiceManager;
import blackboard.platform.impl.services.task.BbTimerTask;
import blackboard.platform.impl.services.task.TaskDescriptor;

/**
 * Timer task that currently only writes a log entry when run.
 */
public class EmailNotificationTask extends BbTimerTask{

	public EmailNotificationTask() {
	}
	
	@Override
	public void init(TaskDescriptor td) {

	}

	@Override
	public void run() {
		try {
			BbServiceManager.getLogService().logError("In EmailNotification :: ");
			
		} catch (Throwable e) {
			// Catches any Throwable and logs just its message, without the stack trace.
			BbServiceManager.getLogService().logError(e.getMessage());
			
		}

	}

}

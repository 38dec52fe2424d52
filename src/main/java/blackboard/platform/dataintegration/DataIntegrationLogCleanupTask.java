/*
 * A backend timer task that purges data integration log entries older than the configured length
 * under a fixed lock id, then records completion in the system log.
 */
package blackboard.platform.dataintegration;

import blackboard.platform.impl.services.task.BackendProcess;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.util.singleton.SingletonTimerTask;

@BackendProcess
public class DataIntegrationLogCleanupTask extends SingletonTimerTask {

	private static final String LOCK_ID = "bb.data.integration.purge";

	private int _purgeLength;

	public DataIntegrationLogCleanupTask() {
		super(LOCK_ID);
	}

	@Override
	public void init(TaskDescriptor td) {
		super.init(td);
		// The purge length is read once here, so a changed property value applies only after the
		// task is initialized again.
		this._purgeLength = DataIntegrationConfigProperties.getScheduledPurgeLength();
	}
	
	@Override
	public void execute() throws Exception {
		DataIntegrationLogManagerFactory.getInstance().cleanLogEntries(_purgeLength);
		DataIntegrationLogFactory.getSystemInstance().logInfo("Data Integration Log Cleanup Complete.");
	}

}

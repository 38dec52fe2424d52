package blackboard.platform.reporting.service.impl;

import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.reporting.service.ETLManagerFactory;
import blackboard.util.BundleUtil;
import blackboard.util.ExceptionUtil;

/**
 * This class is used to run the ETL Refresh Data stored procedure in the background.
 *
 */
public class ETLRefreshDataOperation extends BaseQueuedOperation
{

	/**
	 * @see blackboard.platform.queue.QueuedOperation#getTypeCode()
	 */
	public String getTypeCode()
	{
		return "ETL_Refresh_Data";
	}
	
	/**
	 * @see blackboard.platform.queue.QueuedOperation#getDisplayName()
	 */
	public String getDisplayName()
    {
        return BundleUtil.getMessage("etl", "etl.refresh.data");
    }

    /**
     * Run the ETL refresh and return the bundle-qualified result message key.
     * 
	 * @see blackboard.platform.queue.impl.BaseQueuedOperation#execute()
	 */
	public String execute()
	{                            
		// The result stays at success when run() returns false, because a run skipped for a held
		// lock still completes without error.
		String results = "etl.finished.successfully.scheduled";
	    try
	    {
	        ETLManagerFactory.getInstance().run();
	        _status = QueueTask.Status.COMPLETE;
        }
	    catch(Throwable e)
	    {
	        LogServiceFactory.getInstance().logError("An error occurred during the ETL refresh data operation.", e);
	        _status = QueueTask.Status.COMPLETE_ERRORS;
	        results = "etl.finished.unsuccessfully.scheduled";
	        // Called only after the status and result message are recorded.
	        ExceptionUtil.checkForThreadDeath(e);
        }
	    // Prefixed with the bundle name, e.g. "etl|etl.finished.successfully.scheduled".
	    return "etl|" + results;
	}
}

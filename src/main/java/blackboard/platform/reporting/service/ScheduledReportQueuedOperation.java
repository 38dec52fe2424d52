/*
 * Runs one queued scheduled-report task. Outside the execution window it only marks the task
 * INCOMPLETE. Otherwise it parses the task's argument string back into a report Id, loads that
 * report and passes the Id to the report scheduler. Each outcome sets a queue status and returns a
 * pipe-delimited message key that starts with "reporting".
 */
package blackboard.platform.reporting.service;

import blackboard.persist.Id;
import blackboard.persist.KeyNotFoundException;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.BaseQueuedOperation;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.reporting.Report;
import blackboard.util.ExceptionUtil;

public class ScheduledReportQueuedOperation extends BaseQueuedOperation
{
  public String execute()
  {
    // Outside the window nothing runs, and the status is INCOMPLETE rather than an error status.
    if(ReportScheduler.ExecutionWindow.isNowInWindow() == false)
    {
      setStatus(QueueTask.Status.INCOMPLETE);
      
      return "reporting|scheduled.execute.not.in.window";
    }
    
    try
    {
      String reportIdStr = _task.getArguments();
      Id id = Id.generateId(Report.DATA_TYPE, reportIdStr);
      
      // The loaded report is unused; a failure here raises before the scheduler is called and is
      // handled below.
      ReportManagerFactory.getInstance().loadById(id);
      ReportSchedulerFactory.getInstance().execute(id);
      
      setStatus(QueueTask.Status.COMPLETE);
      
      return "reporting|queued.task.execute.successful";
    }
    catch(Exception e)
    {
      // A KeyNotFoundException root cause means the report no longer exists; this ends as
      // COMPLETE_ERRORS without writing an error log entry.
      if(ExceptionUtil.getRootCause(e) instanceof KeyNotFoundException)
      {
        setStatus(QueueTask.Status.COMPLETE_ERRORS);
        
        return "reporting|queued.task.report.not.found";
      }
      
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
      String message = bundle.getString("queued.task.execute.failure", e.getMessage());
      
      LogServiceFactory.getInstance().logError(message, e);
      
      setStatus(QueueTask.Status.COMPLETE_ERRORS);
      
      // After logging with the full stack, the exception message is appended as a third
      // pipe-delimited part.
      return "reporting|queued.task.execute.failure|" + e.getMessage();
    }
  }
}

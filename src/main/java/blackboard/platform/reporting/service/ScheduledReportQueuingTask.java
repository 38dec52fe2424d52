/*
 * Timer task that turns every pending report into a SCHEDULED_REPORT queue task. run() hands
 * itself to SingletonManager, which calls execute() using the lock Id and interval this class
 * supplies. The interval stays 0 until init copies the descriptor's period. execute loads pending
 * reports and sorts them oldest scheduled date first. It then adds one task per report, carrying
 * the report's external Id string, which ScheduledReportQueuedOperation parses back into an Id.
 */
package blackboard.platform.reporting.service;

import blackboard.persist.PersistenceException;
import blackboard.platform.impl.services.task.BbTimerTask;
import blackboard.platform.impl.services.task.TaskDescriptor;
import blackboard.platform.intl.BbResourceBundle;
import blackboard.platform.intl.BundleManagerFactory;
import blackboard.platform.log.LogServiceFactory;
import blackboard.platform.queue.QueuedTaskManager;
import blackboard.platform.queue.QueuedTaskManagerFactory;
import blackboard.platform.queue.data.QueueTask;
import blackboard.platform.reporting.Report;
import blackboard.util.StringUtil;
import blackboard.util.singleton.SingletonManager;
import blackboard.util.singleton.SingletonOperation;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ScheduledReportQueuingTask extends BbTimerTask implements SingletonOperation
{
  private static final String LOCK_ID = "bb.scheduled.report.queuer";
  
  private int _delayInterval;

  @Override
  public void init(TaskDescriptor td)
  {
    _delayInterval = td.getPeriod().intValue();
  }

  @Override
  public void run()
  {
    SingletonManager.execute(this);
  }
  
  public void execute()
   throws Exception
  {
    try
    {
      ReportManager mgr = ReportManagerFactory.getInstance();
      List<Report> reports = mgr.loadPendingReports();
      
      // Sorts in ascending getDateScheduled order, so earlier reports are queued first. A null
      // scheduled date would throw here and end the whole run in the outer catch.
      Collections.sort(reports, new ScheduledDateComparator());
      
      QueuedTaskManager qtMgr = QueuedTaskManagerFactory.getInstance();
      
      for(Report report : reports)
      {
        QueueTask task = new QueueTask();
        
        task.setType(QueueTask.Type.SCHEDULED_REPORT);
        
        String title = "reporting|queued.task.title|" + report.getName();
        
        // The 255-character cut counts the prefix too, so very long report names are shortened.
        task.setTitle(StringUtil.truncate(title, 255));
        task.setArguments(report.getId().toExternalString());
        
        // A failure to queue one report is logged, and the loop carries on with the next report.
        try
        {
          qtMgr.addTask(task);
        }
        catch(PersistenceException pe)
        {
          BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
          String message = bundle.getString("queued.task.queue.report.failure", report.getName());
          
          LogServiceFactory.getInstance().logError(message, pe);
        }
      }
    }
    catch(Exception e)
    {
      // Any other failure, for example while loading pending reports, is logged and not rethrown,
      // even though execute declares throws Exception.
      BbResourceBundle bundle = BundleManagerFactory.getInstance().getBundle("reporting");
      String message = bundle.getString("queued.task.failure");
      
      LogServiceFactory.getInstance().logError(message, e);
    }
  }

  public String getLockId()
  {
    return LOCK_ID;
  }
  
  public int getInterval()
  {
    return _delayInterval;
  }

  /**
   * Orders reports by scheduled date, earliest first.
   */
  private class ScheduledDateComparator implements Comparator<Report>
  {
    public int compare(Report r1, Report r2)
    {
      return(r1.getDateScheduled().compareTo(r2.getDateScheduled()));
    }
  }
}

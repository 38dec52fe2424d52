package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportSchedulerImpl;

public class ReportSchedulerFactory
{
  /**
   * Get the instance of the concrete ReportScheduler class.
   * 
   * @return a Report Scheduler instance.
   */
  public static ReportScheduler getInstance()
  {
    // Returns a new scheduler instance on every call.
    return new ReportSchedulerImpl();
  }
}

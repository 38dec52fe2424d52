package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportExecutorImpl;

public class ReportExecutorFactory
{
  /**
   * Get the instance of the concrete ReportExecutor class.
   *
   * @return a Report Executor instance.
   */
  public static ReportExecutor getInstance()
  {
      // Returns a new executor on every call; instances are not shared.
      return new ReportExecutorImpl();
  }
}

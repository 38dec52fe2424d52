package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportPackageManagerImpl;

public class ReportPackageManagerFactory
{

  /**
   * Get the instance of the concrete ReportPackageManager class.
   *
   * @return a Report Package Manager instance.
   */
  public static ReportPackageManager getInstance()
  {
      // Returns a new package manager instance on every call.
      return new ReportPackageManagerImpl();
  }
}

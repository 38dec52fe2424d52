/*
 * Returns a new ReportSetManagerImpl on each call; no instance is cached or shared.
 */
package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportSetManagerImpl;

public class ReportSetManagerFactory
{
  public static ReportSetManager getInstance()
  {
    return new ReportSetManagerImpl();
  }
}

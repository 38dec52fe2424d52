/*
 * Static-only factory: the private constructor blocks instantiation, and getInstance builds a new
 * ReportTypeManagerImpl on every call.
 */
package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.ReportTypeManagerImpl;

public class ReportTypeManagerFactory 
{
  private ReportTypeManagerFactory()
  {
    // empty
  }
  
  @SuppressWarnings("rawtypes")
  public static final ReportTypeManager getInstance()
  {
    return new ReportTypeManagerImpl();
  }
}

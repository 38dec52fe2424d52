/*
 * Each getInstance call builds a new MultiVendorReportProvider as the ReportProvider.
 */
package blackboard.platform.reporting.service;

import blackboard.platform.reporting.service.impl.MultiVendorReportProvider;

public class ReportProviderFactory
{
  public final static ReportProvider getInstance()
  {
    return (new MultiVendorReportProvider());
  }
}
